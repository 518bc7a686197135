// Stand-in for WorldEdit: a position in a named world.
package com.sk89q.worldedit.util;

public record Location(String world, double x, double y, double z) {
}
