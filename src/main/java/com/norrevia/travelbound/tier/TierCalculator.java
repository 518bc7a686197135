package com.norrevia.travelbound.tier;

import com.norrevia.travelbound.config.ConfigManager;

import org.bukkit.Location;

public final class TierCalculator {

    private final ConfigManager config;

    public TierCalculator(ConfigManager config) {
        this.config = config;
    }

    /** Horizontal distance (X/Z) from the world's spawn. */
    public double horizontalDistance(Location loc) {
        // A null location or world counts as standing at spawn, so it gets tier 0.
        if (loc == null || loc.getWorld() == null) return 0;
        Location spawn = loc.getWorld().getSpawnLocation();
        double dx = loc.getX() - spawn.getX();
        double dz = loc.getZ() - spawn.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Tier for a location; 0 inside the base radius, capped at the configured maximum tier. */
    public int tierFor(Location loc) {
        return tierForDistance(horizontalDistance(loc));
    }

    public int tierForDistance(double dist) {
        if (dist <= config.baseRadius()) return 0;
        // For example, radius 1000, step 500, distance 2300 gives floor(1300 / 500) = 2. Anything
        // up to 1500 stays tier 0.
        int t = (int) Math.floor((dist - config.baseRadius()) / config.tierStep());
        if (t < 0) t = 0;
        if (t > config.maxTier()) t = config.maxTier();
        return t;
    }
}
