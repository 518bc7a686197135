// Stand-in for WorldGuard: whoever a region query is made for.
package com.sk89q.worldguard.protection.association;

public interface RegionAssociable {
}
