// Bukkit API stand-in (see README), not the real API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public interface Entity {
    UUID getUniqueId();
    Location getLocation();
    boolean teleport(Entity destination);
}
