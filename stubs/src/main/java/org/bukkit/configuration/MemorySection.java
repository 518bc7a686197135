// Stand-in for the Paper server API: a configuration section held in memory.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();

    protected MemorySection() {}

    // The section holding the last part of the path, created on the way when asked.
    private MemorySection parentOf(String path, boolean create) {
        MemorySection s = this;
        int dot;
        // The separator is always '.', whereas Bukkit reads it from the configuration's options.
        while ((dot = path.indexOf('.')) >= 0) {
            String head = path.substring(0, dot);
            Object child = s.map.get(head);
            if (!(child instanceof MemorySection)) {
                if (!create) return null;
                child = new MemorySection();
                s.map.put(head, child);
            }
            s = (MemorySection) child;
            path = path.substring(dot + 1);
        }
        return s;
    }

    private static String last(String path) {
        return path.substring(path.lastIndexOf('.') + 1);
    }

    @Override
    public Object get(String path) {
        if (path.isEmpty()) return this;
        MemorySection s = parentOf(path, false);
        return s == null ? null : s.map.get(last(path));
    }

    @Override
    public void set(String path, Object value) {
        if (value == null) {
            MemorySection s = parentOf(path, false);
            if (s != null) s.map.remove(last(path));
            return;
        }
        MemorySection s = parentOf(path, true);
        // A Map value is turned into a section here; Bukkit's set stores the map as given, so
        // afterward that path is not a section.
        s.map.put(last(path), value instanceof Map<?, ?> m ? fromMap(m) : value);
    }

    // Nested maps become sections; lists (and maps inside them) stay as they are.
    protected static MemorySection fromMap(Map<?, ?> m) {
        MemorySection s = new MemorySection();
        m.forEach((k, v) -> s.map.put(String.valueOf(k), v instanceof Map<?, ?> inner ? fromMap(inner) : v));
        return s;
    }

    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof MemorySection s ? s.toMap() : v));
        return out;
    }

    @Override
    public boolean contains(String path) { return get(path) != null; }

    @Override
    public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection s ? s : null;
    }

    @Override
    public ConfigurationSection createSection(String path) {
        MemorySection s = new MemorySection();
        set(path, s);
        return s;
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        return getValues(deep).keySet();
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> {
            out.put(k, v);
            if (deep && v instanceof MemorySection s) s.getValues(true).forEach((k2, v2) -> out.put(k + "." + k2, v2));
        });
        return out;
    }

    @Override
    public String getString(String path) { return getString(path, null); }

    @Override
    public String getString(String path, String def) {
        Object v = get(path);
        return v != null ? v.toString() : def;
    }

    /**
     * Numeric strings count as numbers for getInt, getLong and getDouble here, so "12" read as an
     * int gives 12; Bukkit gives the default for any value that is not a Number.
     */
    private static Number number(Object v) {
        if (v instanceof Number n) return n;
        if (v instanceof String s) {
            try {
                return Double.valueOf(s.trim());
            } catch (NumberFormatException ignored) {
                return null;
            }
        }
        return null;
    }

    @Override
    public int getInt(String path, int def) {
        Number n = number(get(path));
        return n == null ? def : n.intValue();
    }

    @Override
    public long getLong(String path, long def) {
        Object v = get(path);
        if (v instanceof String s) {
            try {
                return Long.parseLong(s.trim());
            } catch (NumberFormatException ignored) {
                // fall through to the decimal reading
            }
        }
        Number n = number(v);
        return n == null ? def : n.longValue();
    }

    @Override
    public double getDouble(String path, double def) {
        Number n = number(get(path));
        return n == null ? def : n.doubleValue();
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean b ? b : def;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(String.valueOf(o));
        }
        return out;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) if (o instanceof Map<?, ?> m) out.add(m);
        }
        return out;
    }

    @Override
    public String toString() { return getClass().getSimpleName() + toMap(); }
}
