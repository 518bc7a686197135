/*
 * Collects one player's health, absorption, stored XP progress, distance-based tier and shard
 * count into an immutable value, then fills a configurable text template from it. of() reads the
 * live player, the progression store, the level curve, the tier service and the optional shop.
 * applyPlaceholders() formats a snapshot and draws an XP bar through buildBar() from the ratio
 * xpInLevel / xpToNext.
 */
package com.norrevia.travelbound.display;

import com.norrevia.travelbound.TravelboundPlugin;
import com.norrevia.travelbound.store.ProgressionStore;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;

/** Computes the current HUD state for a player. Pure data + a renderer. */
public final class HudSnapshot {

    public final int level;
    public final int prestige;
    public final long xp;
    public final long xpInLevel;  // xp above the floor of the current level
    public final long xpToNext;   // xp needed to level up from current level
    public final int hpCur;
    public final int hpMax;
    public final int shield;
    public final int tier;
    public final String precinct;
    public final int distance;
    public final int shards;

    private HudSnapshot(int level, int prestige, long xp, long xpInLevel, long xpToNext,
                        int hpCur, int hpMax, int shield, int tier, String precinct,
                        int distance, int shards) {
        this.level = level;
        this.prestige = prestige;
        this.xp = xp;
        this.xpInLevel = xpInLevel;
        this.xpToNext = xpToNext;
        this.hpCur = hpCur;
        this.hpMax = hpMax;
        this.shield = shield;
        this.tier = tier;
        this.precinct = precinct;
        this.distance = distance;
        this.shards = shards;
    }

    public static HudSnapshot of(TravelboundPlugin plugin, Player p) {
        AttributeInstance maxAttr = p.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        // A missing max-health attribute falls back to 20. Both health values are rounded to whole
        // numbers for display.
        int maxHp = (int) Math.round(maxAttr == null ? 20.0 : maxAttr.getValue());
        int curHp = (int) Math.round(Math.max(0, p.getHealth()));
        int absorb = (int) Math.round(Math.max(0, p.getAbsorptionAmount()));

        ProgressionStore.Entry e = plugin.store().get(p.getUniqueId());
        int level = plugin.levels().levelForXp(e.xp());
        long base = plugin.levels().xpForLevel(level);
        // Clamped to at least 1 so the bar ratio never divides by zero.
        long need = Math.max(1, plugin.levels().xpToNext(level));
        long inLv = Math.max(0, e.xp() - base);
        // At or above the configured max level, progress is set equal to the requirement, so the
        // bar renders completely full.
        if (level >= plugin.config().maxLevel()) { inLv = need; }

        double dist = plugin.tiers().horizontalDistance(p.getLocation());
        int tier = plugin.tiers().tierForDistance(dist);
        String precinct = plugin.config().precinctName(tier);

        // Without a shop service, the shard count shows as 0.
        int shards = plugin.shop() == null ? 0 : plugin.shop().countShards(p);

        // The horizontal distance is truncated toward zero, so 152.9 blocks displays as 152.
        return new HudSnapshot(level, e.prestige(), e.xp(), inLv, need,
                curHp, maxHp, absorb, tier, precinct, (int) dist, shards);
    }

    /** Substitutes placeholders. Returns the rendered string. */
    public static String applyPlaceholders(TravelboundPlugin plugin, Player p, HudSnapshot s, String fmt) {
        String prestigePrefix = "";
        // The prefix stays empty unless the player has prestiged and a prefix format is
        // configured.
        if (s.prestige > 0 && !plugin.config().prestigePrefixFormat().isEmpty()) {
            prestigePrefix = plugin.config().prestigePrefixFormat().replace("%prestige%", Integer.toString(s.prestige));
        }
        // For example, 30 XP into a level that needs 120 gives a ratio of 0.25.
        String bar = buildBar(plugin, (double) s.xpInLevel / Math.max(1, s.xpToNext));
        return fmt
                .replace("%prestige_prefix%", prestigePrefix)
                .replace("%prestige%", Integer.toString(s.prestige))
                .replace("%level%", Integer.toString(s.level))
                .replace("%bar%", bar)
                .replace("%xp_in%", Long.toString(s.xpInLevel))
                .replace("%xp_next%", Long.toString(s.xpToNext))
                .replace("%hp_cur%", Integer.toString(s.hpCur))
                .replace("%hp_max%", Integer.toString(s.hpMax))
                .replace("%shield%", Integer.toString(s.shield))
                .replace("%tier%", Integer.toString(s.tier))
                .replace("%precinct%", s.precinct)
                .replace("%distance%", Integer.toString(s.distance))
                .replace("%shards%", Integer.toString(s.shards));
    }

    private static String buildBar(TravelboundPlugin plugin, double pct) {
        // The bar always has at least 4 cells, even if the configured count is smaller.
        int cells = Math.max(4, plugin.config().barCells());
        double clamped = Math.min(1.0, Math.max(0.0, pct));
        // For example, a ratio of 0.25 over 10 cells gives 2.5, which rounds to 3 filled cells.
        int filled = (int) Math.round(clamped * cells);
        String fc = plugin.config().barFilled();
        String ec = plugin.config().barEmpty();
        StringBuilder sb = new StringBuilder(cells * 4);
        for (int i = 0; i < cells; i++) sb.append(i < filled ? fc : ec);
        return sb.toString();
    }
}
