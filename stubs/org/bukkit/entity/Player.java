// Bukkit API stand-in (see README), not the real API.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, OfflinePlayer, CommandSender {
    void playSound(Location location, Sound sound, float volume, float pitch);
    void setSpectatorTarget(Entity entity);
}
