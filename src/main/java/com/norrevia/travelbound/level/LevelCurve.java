package com.norrevia.travelbound.level;

import com.norrevia.travelbound.config.ConfigManager;

/**
 * Pure data structure: maps a level to "total XP required to be at this level".
 *
 * The curve has two phases:
 *   Phase 1 - levels 1..earlyLevels:   xpToNext(L) = earlyBase + earlyStep*(L-1) + earlyCurve*(L-1)^2
 *   Phase 2 - levels earlyLevels+1..:  xpToNext(L) = xpToNext(earlyLevels) * pow(lateGrowth, L-earlyLevels)
 */
public final class LevelCurve {

    private final ConfigManager config;

    public LevelCurve(ConfigManager config) { this.config = config; }

    /** XP needed to advance from `level` to `level + 1`. */
    public long xpToNext(int level) {
        // Levels below 1 are treated as level 1.
        int L = Math.max(1, level);
        int boundary = config.earlyLevelsUntil();
        if (L <= boundary) {
            return phaseOne(L);
        }
        // Phase two compounds from the last phase-one step. With phaseOne(boundary) = 1000 and
        // lateGrowth = 1.1, the step two levels past the boundary is round(1000 * 1.21) = 1210.
        long boundaryVal = phaseOne(boundary);
        double v = boundaryVal * Math.pow(config.lateGrowth(), L - boundary);
        return Math.max(1L, Math.round(v));
    }

    private long phaseOne(int L) {
        // Example: earlyBase 100, earlyStep 50, earlyCurve 5 at L = 3 gives k = 2, so 100 + 100 +
        // 20 = 220.
        long k = L - 1;
        long v = config.earlyBase()
                + config.earlyStep() * k
                + config.earlyCurve() * k * k;
        // Each step is at least 1, so levelForXp always progresses and cumulative totals strictly
        // rise.
        return Math.max(1L, v);
    }

    /** Cumulative XP required to be at `level`. xpForLevel(1) = 0. */
    public long xpForLevel(int level) {
        long total = 0;
        // The cost is linear in level. Levels of 1 or less return 0.
        for (int i = 1; i < level; i++) total += xpToNext(i);
        return total;
    }

    /** Inverse: max level reachable with `totalXp`, capped at configured maxLevel. */
    public int levelForXp(long totalXp) {
        // Zero or negative xp maps to level 1.
        if (totalXp <= 0) return 1;
        int max = config.maxLevel();
        int level = 1;
        long acc = 0;
        // Xp beyond the maxLevel threshold is ignored.
        while (level < max) {
            long next = xpToNext(level);
            // Reaching a threshold exactly counts as the next level. If xpToNext(1) is 100, 100 xp
            // gives level 2.
            if (acc + next > totalXp) break;
            acc += next;
            level++;
        }
        return level;
    }
}
