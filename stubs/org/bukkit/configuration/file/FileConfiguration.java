// Bukkit API stand-in (see README), not the real API.
package org.bukkit.configuration.file;

import java.util.List;
import java.util.Map;

/** Values are read by dotted paths through the nested maps that YAML gives. */
public abstract class FileConfiguration {
    protected Object root;

    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) node = node instanceof Map<?, ?> map ? map.get(key) : null;
        return node;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }
    public long getLong(String path, long def) { return get(path) instanceof Number n ? n.longValue() : def; }
    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public List<Integer> getIntegerList(String path) {
        // Only Number elements become integers here, while Bukkit also parses numeric strings and
        // characters in the list.
        return getList(path).stream().filter(Number.class::isInstance).map(o -> ((Number) o).intValue()).toList();
    }

    public List<String> getStringList(String path) { return getList(path).stream().map(String::valueOf).toList(); }
    private List<?> getList(String path) { return get(path) instanceof List<?> list ? list : List.of(); }
}
