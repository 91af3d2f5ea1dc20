// Bukkit API stand-in (see README), not the real API.
package org.bukkit.event;

public interface Listener {}
