// Bukkit API stand-in (see README), not the real API.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** A missing or unreadable file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            config.root = new Yaml().load(in);
        } catch (IOException ignored) {}
        return config;
    }
}
