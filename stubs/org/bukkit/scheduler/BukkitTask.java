// Bukkit API stand-in (see README), not the real API.
package org.bukkit.scheduler;

public interface BukkitTask {}
