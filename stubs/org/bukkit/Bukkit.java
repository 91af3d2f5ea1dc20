// Bukkit API stand-in (see README), not the real API.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;

/** The static entry to the stand-in server, Console. */
public final class Bukkit {
    public static PluginManager getPluginManager() { return (listener, plugin) -> Console.listeners.add(listener); }

    /** Online players only. */
    public static Player getPlayer(UUID id) {
        Console.Gamer gamer = Console.players.get(id);
        return gamer != null && gamer.online ? gamer : null;
    }

    public static Player getPlayerExact(String name) {
        return Console.players.values().stream().filter(g -> g.online && g.name.equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    /** A player never seen has no name. */
    public static OfflinePlayer getOfflinePlayer(UUID id) {
        return Console.players.getOrDefault(id, new Console.Gamer(null, id));
    }

    /**
     * The holder is dropped here; Bukkit's inventory returns it from getHolder.
     */
    public static Inventory createInventory(InventoryHolder owner, int size, String title) { return new Console.Chest(size, title); }
}
