// Bukkit API stand-in (see README), not the real API.
package org.bukkit.inventory;

/**
 * Bukkit's InventoryHolder declares getInventory(); this one declares nothing.
 */
public interface InventoryHolder {}
