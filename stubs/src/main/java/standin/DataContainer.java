// Stand-in for the Paper server API: a PersistentDataContainer over a map (entities and item meta use it).
package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public final class DataContainer implements PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new LinkedHashMap<>();

    public DataContainer() {}

    public DataContainer(DataContainer other) {
        values.putAll(other.values);
    }

    @Override
    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        // The value is stored as given, and the type's conversion to a primitive is skipped.
        values.put(key, value);
    }

    @Override
    public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().isInstance(values.get(key));
    }

    @Override
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        Object v = values.get(key);
        // A stored value of another type gives null here, where the server throws
        // IllegalArgumentException.
        return type.getComplexType().isInstance(v) ? type.getComplexType().cast(v) : null;
    }

    @Override
    public Set<NamespacedKey> getKeys() { return Set.copyOf(values.keySet()); }

    @Override
    public void remove(NamespacedKey key) { values.remove(key); }

    @Override
    public boolean equals(Object o) { return o instanceof DataContainer d && d.values.equals(values); }

    @Override
    public int hashCode() { return values.hashCode(); }

    @Override
    public String toString() { return values.toString(); }
}
