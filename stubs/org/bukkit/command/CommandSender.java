// Bukkit API stand-in (see README), not the real API.
package org.bukkit.command;

public interface CommandSender {
    String getName();
    void sendMessage(String message);
    boolean hasPermission(String permission);
}
