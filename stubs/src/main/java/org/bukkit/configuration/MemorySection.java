// Stand-in for the Paper API (org.bukkit.configuration.MemorySection): only the members this project calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keys are kept in insertion (file) order; paths use '.' between section names and "" is the
 * section itself.
 */
public class MemorySection implements ConfigurationSection {

    private final Map<String, Object> map = new LinkedHashMap<>();

    protected MemorySection() {
    }

    /** The value the configuration's defaults hold for a path; single-argument getters fall back to it. */
    protected Object getDefault(String path) {
        return null;
    }

    /** The section that holds the last part of the path, created on the way when asked. */
    private MemorySection holder(String[] parts, boolean create) {
        MemorySection section = this;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.map.get(parts[i]);
            if (next instanceof MemorySection child) {
                section = child;
            } else if (create) {
                MemorySection child = new MemorySection();
                section.map.put(parts[i], child);
                section = child;
            } else {
                return null;
            }
        }
        return section;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        map.forEach((key, value) -> {
            keys.add(key);
            if (deep && value instanceof MemorySection child) {
                child.getKeys(true).forEach(sub -> keys.add(key + "." + sub));
            }
        });
        return keys;
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        String[] parts = path.split("\\.");
        MemorySection section = holder(parts, false);
        Object value = section == null ? null : section.map.get(parts[parts.length - 1]);
        return value != null ? value : def;
    }

    public void set(String path, Object value) {
        // An empty path stores the value under the key "" here, whereas Bukkit throws
        // IllegalArgumentException.
        String[] parts = path.split("\\.");
        MemorySection section = holder(parts, value != null);
        if (section == null) return;
        if (value == null) {
            section.map.remove(parts[parts.length - 1]);
        } else {
            section.map.put(parts[parts.length - 1], value);
        }
    }

    public ConfigurationSection createSection(String path) {
        MemorySection section = new MemorySection();
        set(path, section);
        return section;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path, null) instanceof ConfigurationSection section ? section : null;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean isSet(String path) {
        return get(path, null) != null;
    }

    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def == null ? null : def.toString());
    }

    /** Any value gives its text, e.g. 5 gives "5". */
    @Override
    public String getString(String path, String def) {
        Object value = get(path, null);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path, int def) {
        return get(path, null) instanceof Number number ? number.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path, null) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, getDefault(path) instanceof Boolean def && def);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, null) instanceof Boolean value ? value : def;
    }

    /** Strings, numbers, booleans and characters as text; other items are left out; missing gives an empty list. */
    @Override
    public List<String> getStringList(String path) {
        List<String> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof String || item instanceof Number || item instanceof Boolean || item instanceof Character) {
                    result.add(String.valueOf(item));
                }
            }
        }
        return result;
    }

    public List<Integer> getIntegerList(String path) {
        List<Integer> result = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object item : list) {
                if (item instanceof Number number) {
                    result.add(number.intValue());
                } else if (item instanceof Character c) {
                    result.add((int) c);
                } else if (item instanceof String text) {
                    try {
                        // Surrounding spaces are trimmed here, so " 7" gives 7, while Bukkit
                        // parses the text as is and skips it.
                        result.add(Integer.valueOf(text.trim()));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return result;
    }
}
