// Bukkit API stand-in (see README), not the real API.
package org.bukkit.inventory;

public interface Inventory {
    void setItem(int slot, ItemStack item);
}
