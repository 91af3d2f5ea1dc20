// Bukkit API stand-in (see README), not the real API.
package org.bukkit;

/**
 * Only two of Bukkit's four modes.
 */
public enum GameMode { SURVIVAL, SPECTATOR }
