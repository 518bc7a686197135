// Stand-in for the Paper server API: enchantments, by key and by legacy name.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class Enchantment implements Keyed {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new HashMap<>();
    private static final Map<String, Enchantment> BY_NAME = new HashMap<>();

    public static final Enchantment SHARPNESS = new Simple("sharpness", "DAMAGE_ALL");
    public static final Enchantment UNBREAKING = new Simple("unbreaking", "DURABILITY");
    public static final Enchantment EFFICIENCY = new Simple("efficiency", "DIG_SPEED");
    public static final Enchantment PROTECTION = new Simple("protection", "PROTECTION_ENVIRONMENTAL");
    public static final Enchantment FIRE_ASPECT = new Simple("fire_aspect", "FIRE_ASPECT");
    public static final Enchantment MENDING = new Simple("mending", "MENDING");

    public abstract String getName();

    /**
     * Only the six enchantments declared in this class can be found; Bukkit's lookup covers every
     * enchantment in the game.
     */
    public static Enchantment getByName(String name) {
        return name == null ? null : BY_NAME.get(name);
    }

    public static Enchantment getByKey(NamespacedKey key) {
        return key == null ? null : BY_KEY.get(key);
    }

    private static final class Simple extends Enchantment {
        private final NamespacedKey key;
        private final String name;

        Simple(String key, String name) {
            this.key = NamespacedKey.minecraft(key);
            this.name = name;
            BY_KEY.put(this.key, this);
            BY_NAME.put(name, this);
        }

        @Override
        public NamespacedKey getKey() { return key; }

        @Override
        public String getName() { return name; }

        @Override
        public String toString() { return "Enchantment[" + key + ", " + name + "]"; }
    }
}
