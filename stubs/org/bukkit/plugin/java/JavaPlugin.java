// Bukkit API stand-in (see README), not the real API.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** Reads its plugin.yml from the classpath; the data folder is plugins/NAME under the working folder. */
public abstract class JavaPlugin implements Plugin {
    private final PluginDescriptionFile description = new PluginDescriptionFile(JavaPlugin.class.getResourceAsStream("/plugin.yml"));
    private final File dataFolder = new File("plugins", description.getName());
    private final Logger logger = Logger.getAnonymousLogger();
    private FileConfiguration config;

    protected JavaPlugin() {
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord r) {
                String level = r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ";
                System.out.println("[" + description.getName() + "] " + level + r.getMessage());
            }

            public void flush() {}
            public void close() {}
        });
    }

    public void onEnable() {}
    public void onDisable() {}

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }
    public Logger getLogger() { return logger; }
    public File getDataFolder() { return dataFolder; }
    public PluginDescriptionFile getDescription() { return description; }

    /** Copies a resource of the plug-in's jar into the data folder. */
    public void saveResource(String path, boolean replace) {
        File out = new File(dataFolder, path);
        // Skips silently, while Bukkit logs a warning here.
        if (out.exists() && !replace) return;
        dataFolder.mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/" + path)) {
            // A resource absent from the jar fails here with NullPointerException, while Bukkit
            // throws IllegalArgumentException first.
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveDefaultConfig() { saveResource("config.yml", false); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Loads only the file, while Bukkit also sets the jar's config.yml as defaults, which this
     * stub skips.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }
}
