// Bukkit API stand-in (see README), not the real API.
package org.bukkit;

public enum Sound { BLOCK_STONE_PLACE, ENTITY_EXPERIENCE_ORB_PICKUP, UI_BUTTON_CLICK }
