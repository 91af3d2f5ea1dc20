// Bukkit API stand-in (see README), not the real API.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    String getName();
    UUID getUniqueId();
    boolean isOnline();
}
