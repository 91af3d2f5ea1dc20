package org.dalvizo.dalvizo;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Сообщения плагина из messages.yml
 */
public class LanguageManager {

    private final DalviZo plugin;
    private FileConfiguration messages;

    public LanguageManager(DalviZo plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Copies the bundled messages.yml only when absent, as MenuManager does with menur.yml.
     */
    public void reload() {
        File file = new File(plugin.getDataFolder(), "messages.yml");
        if (!file.exists()) {
            // false never overwrites, so edits to an existing file survive reload.
            plugin.saveResource("messages.yml", false);
        }
        messages = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * A missing key gives the key itself.
     */
    public String getMessage(String key) {
        // Every "&" becomes the "§" colour sign, so "&aГотово" shows as "§aГотово".
        return messages.getString(key, key).replace("&", "§");
    }
}
