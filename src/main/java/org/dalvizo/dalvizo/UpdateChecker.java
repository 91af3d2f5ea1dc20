package org.dalvizo.dalvizo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Проверка обновлений плагина
 */
public class UpdateChecker implements Listener {

    private final DalviZo plugin;
    /**
     * Fixed resource id used in the update query.
     */
    private final int resourceId = 12345;
    private volatile String latestVersion;
    private volatile boolean updateAvailable = false;

    public UpdateChecker(DalviZo plugin) {
        this.plugin = plugin;
        // Registers itself as a listener on construction, so creating two instances would send
        // join notices twice.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Проверить наличие обновлений
     */
    public void checkForUpdates() {
        // Runs asynchronously so the HTTP call cannot stall the main thread; the 5-second connect
        // and read timeouts bound how long it waits.
        new BukkitRunnable() {
            @Override
            public void run() {
                try {
                    // The address before the resource id comes from config.yml's update-url.
                    URL url = new URL(plugin.getConfig().getString("update-url", "") + resourceId);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(5000);

                    // Only the first line of the response is read, and it is treated as the latest
                    // version string; an empty response counts as a failed check.
                    try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                        latestVersion = in.readLine();
                    }
                    if (latestVersion == null) throw new IOException("empty response");

                    String currentVersion = plugin.getDescription().getVersion();

                    // Any difference counts as an update, including a local version newer than the
                    // published one.
                    if (!currentVersion.equals(latestVersion)) {
                        // Written on the async thread and read in onPlayerJoin on the main thread,
                        // hence volatile.
                        updateAvailable = true;
                        plugin.getLogger().warning("§e========================================");
                        plugin.getLogger().warning("§6некоторые недоработки в : §a" + latestVersion);
                        plugin.getLogger().warning("§6следуещией версию исправление: §c" + currentVersion);
                        plugin.getLogger().warning("§e========================================");
                    } else {
                        plugin.getLogger().info("§aВы используете последнюю версию DalviZo!");
                    }
                } catch (Exception e) {
                    plugin.getLogger().warning("§cНе удалось проверить обновления");
                }
            }
        }.runTaskAsynchronously(plugin);
    }

    /**
     * Only players with neoreports.admin are notified, and only after a check has already found a
     * mismatch.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        
        if (updateAvailable && player.hasPermission("neoreports.admin")) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    player.sendMessage("§6[DalviZo] §aошибка разработчика скоро исправим: §e" + latestVersion);
                }
            }.runTaskLater(plugin, 40L);
        }
    }
}
