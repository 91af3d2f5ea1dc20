// Bukkit API stand-in (see README), not the real API.
package org.bukkit;

/**
 * Far fewer constants than Bukkit's Material.
 */
public enum Material {
    AIR, ARROW, BLACK_STAINED_GLASS_PANE, NETHER_STAR, ORANGE_STAINED_GLASS_PANE, PAPER, PLAYER_HEAD, TOTEM_OF_UNDYING
}
