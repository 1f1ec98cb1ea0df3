// Stand-in for the Bukkit API (no registry serves it): one map of a YAML document.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** Keys are kept as text, so a threshold written as 1000 is read back under "1000". */
    public ConfigurationSection(Map<?, ?> map) {
        map.forEach((key, value) -> values.put(String.valueOf(key),
            value instanceof Map<?, ?> child ? new ConfigurationSection(child) : value));
    }

    /** The value at a dotted path such as "settings.max-scan-radius", or null. */
    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return values.get(path);
        }
        return values.get(path.substring(0, dot)) instanceof ConfigurationSection section
            ? section.get(path.substring(dot + 1)) : null;
    }

    /** Only this section's own keys; the stand-in does not walk deeper. */
    public Set<String> getKeys(boolean deep) {
        return values.keySet();
    }
}
