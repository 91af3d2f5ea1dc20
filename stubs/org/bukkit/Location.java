// Bukkit API stand-in (see README), not the real API.
package org.bukkit;

/**
 * No world, yaw or pitch, unlike Bukkit's Location.
 */
public record Location(double x, double y, double z) {}
