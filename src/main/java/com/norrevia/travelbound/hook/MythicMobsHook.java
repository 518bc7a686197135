package com.norrevia.travelbound.hook;

import com.norrevia.travelbound.TravelboundPlugin;

import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;

/**
 * Soft-dependency probe for MythicMobs.
 *
 * Uses reflection so the plugin runs without compile-time MythicMobs API on
 * the classpath. Probing tries:
 *
 *   1. The scoreboard tag prefix "mythicmob".
 *   2. The MythicBukkit API via reflection if available.
 */
public final class MythicMobsHook {

    private final boolean available;

    public MythicMobsHook(TravelboundPlugin plugin) {
        // Checked once at construction; a MythicMobs plugin loaded later is not detected.
        this.available = plugin.getServer().getPluginManager().getPlugin("MythicMobs") != null;
    }

    public boolean isAvailable() { return available; }

    /** Returns true when the entity is recognised as a MythicMobs creature. */
    public boolean isMythicMob(LivingEntity entity) {
        // Tags are checked first because the reflective path below costs more.
        if (!available || entity == null) return false;
        // Cheap tag-based heuristic.
        for (String tag : entity.getScoreboardTags()) {
            // The match is case-sensitive on the prefix.
            if (tag.startsWith("mythicmob")) return true;
        }
        // Fall back to API if available via reflection.
        return getMythicMobId(entity) != null;
    }

    /** Returns the MythicMobs internal name or null. Reflection-based. */
    public String getMythicMobId(LivingEntity entity) {
        if (!available || entity == null) return null;
        // Class and methods are looked up on every call; nothing is cached.
        try {
            Class<?> mb = Class.forName("io.lumine.mythic.bukkit.MythicBukkit");
            Object inst = mb.getMethod("inst").invoke(null);
            Object api = mb.getMethod("getAPIHelper").invoke(inst);
            // The method is resolved by the exact parameter type Entity.
            Object active = api.getClass()
                    .getMethod("getMythicMobInstance", Entity.class)
                    .invoke(api, entity);
            if (active == null) return null;
            Object type = active.getClass().getMethod("getType").invoke(active);
            if (type == null) return null;
            Object name = type.getClass().getMethod("getInternalName").invoke(type);
            return name == null ? null : name.toString();
        } catch (Throwable ignored) {
            // Reflection failures are silent.
            return null;
        }
    }
}
