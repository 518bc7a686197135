// Stand-in for the Paper server API: kinds of potion effect.
package org.bukkit.potion;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public abstract class PotionEffectType implements Keyed {
    /**
     * Only GLOWING and FIRE_RESISTANCE exist in this stub, while Bukkit defines every vanilla
     * effect.
     */
    public static final PotionEffectType GLOWING = new Simple("glowing", "GLOWING");
    public static final PotionEffectType FIRE_RESISTANCE = new Simple("fire_resistance", "FIRE_RESISTANCE");

    public abstract String getName();

    private static final class Simple extends PotionEffectType {
        private final NamespacedKey key;
        private final String name;

        Simple(String key, String name) {
            this.key = NamespacedKey.minecraft(key);
            this.name = name;
        }

        @Override
        public NamespacedKey getKey() { return key; }

        @Override
        public String getName() { return name; }

        @Override
        public String toString() { return name; }
    }
}
