// Stand-in for MythicMobs: a mob type; public, as callers reach it by reflection.
package io.lumine.mythic.core.mobs;

import io.lumine.mythic.api.mobs.MythicMob;

public record MobType(String internalName) implements MythicMob {

    @Override
    public String getInternalName() { return internalName; }
}
