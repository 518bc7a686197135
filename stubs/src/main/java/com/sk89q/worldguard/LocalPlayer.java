// Stand-in for WorldGuard: a player as regions see it.
package com.sk89q.worldguard;

import com.sk89q.worldguard.protection.association.RegionAssociable;

import java.util.UUID;

public interface LocalPlayer extends RegionAssociable {

    UUID getUniqueId();
}
