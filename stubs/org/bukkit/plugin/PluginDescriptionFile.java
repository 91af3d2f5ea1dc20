// Bukkit API stand-in (see README), not the real API.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** What plugin.yml says: name, main class, version and commands. */
public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream in) { yaml = new Yaml().load(in); }
    /**
     * A missing key yields the text "null"; Bukkit refuses such a file.
     */
    public String getName() { return String.valueOf(yaml.get("name")); }
    public String getMain() { return String.valueOf(yaml.get("main")); }
    public String getVersion() { return String.valueOf(yaml.get("version")); }
    public Map<?, ?> getCommands() { return yaml.get("commands") instanceof Map<?, ?> map ? map : Map.of(); }
}
