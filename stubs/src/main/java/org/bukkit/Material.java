// Stand-in for the Paper server API: item and block materials.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, AMETHYST_SHARD, PAPER, BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE, ARROW, SPECTRAL_ARROW, LIME_WOOL, RED_WOOL,
    GOLD_INGOT, IRON_INGOT, DIAMOND, EMERALD, BREAD, COOKED_BEEF, GOLDEN_APPLE, TORCH, EXPERIENCE_BOTTLE, LANTERN, FLOWER_POT,
    PAINTING, OAK_LOG, CANDLE, IRON_SWORD, DIAMOND_SWORD, IRON_PICKAXE, DIAMOND_PICKAXE, SHIELD, ANVIL, CHEST, DIRT, STONE,
    ROTTEN_FLESH, BONE;

    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String n = name.trim().toUpperCase(Locale.ROOT);
        if (n.startsWith("MINECRAFT:")) n = n.substring("MINECRAFT:".length());
        n = n.replace(' ', '_');
        try {
            return valueOf(n);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isAir() {
        return this == AIR;
    }

    /**
     * Fixed at 64 for every material here; in Bukkit, swords, pickaxes and shields stack to 1.
     */
    public int getMaxStackSize() {
        return 64;
    }
}
