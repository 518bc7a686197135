// Stand-in for WorldGuard: the regions of every world, as named boxes with flag states.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.StateFlag;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public abstract class RegionContainer {

    private final Map<String, Region> regions = new LinkedHashMap<>();

    public RegionQuery createQuery() { return new RegionQuery(regions.values()); }

    /** The console's region verb; an existing region keeps its box and gains the flag. */
    public void defineRegion(String name, String world, double x1, double z1, double x2, double z2,
                             String flag, boolean allow) {
        if (!(WorldGuard.getInstance().getFlagRegistry().get(flag) instanceof StateFlag stateFlag)) {
            throw new IllegalArgumentException("Unknown state flag: " + flag);
        }
        int ax = (int) Math.floor(x1), bx = (int) Math.floor(x2), az = (int) Math.floor(z1), bz = (int) Math.floor(z2);
        regions.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new Region(world,
                        Math.min(ax, bx), Math.max(ax, bx), Math.min(az, bz), Math.max(az, bz), new HashMap<>()))
                .flags().put(stateFlag, allow ? StateFlag.State.ALLOW : StateFlag.State.DENY);
    }

    // Block bounds, inclusive, over the full height of the world.
    record Region(String world, int minX, int maxX, int minZ, int maxZ, Map<StateFlag, StateFlag.State> flags) {
        boolean contains(Location loc) {
            int x = (int) Math.floor(loc.x()), z = (int) Math.floor(loc.z());
            return world.equals(loc.world()) && x >= minX && x <= maxX && z >= minZ && z <= maxZ;
        }
    }
}
