// Stand-in for WorldEdit: converts server locations.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.util.Location;

public final class BukkitAdapter {

    private BukkitAdapter() { }

    public static Location adapt(org.bukkit.Location loc) {
        // Keeps only the world name and coordinates, whereas WorldEdit's own adapt also carries
        // yaw and pitch.
        return new Location(loc.getWorld().getName(), loc.getX(), loc.getY(), loc.getZ());
    }
}
