// Bukkit API stand-in (see README), not the real API.
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public interface HumanEntity extends Entity {
    InventoryView openInventory(Inventory inventory);
    void closeInventory();
    void setGameMode(GameMode mode);
}
