// Bukkit API stand-in (see README), not the real API.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public interface SkullMeta extends ItemMeta {
    OfflinePlayer getOwningPlayer();
    boolean setOwningPlayer(OfflinePlayer owner);
}
