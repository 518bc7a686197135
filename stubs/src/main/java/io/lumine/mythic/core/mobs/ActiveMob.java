// Stand-in for MythicMobs: a living MythicMobs creature.
package io.lumine.mythic.core.mobs;

import io.lumine.mythic.api.mobs.MythicMob;

public final class ActiveMob {

    private final MythicMob type;

    public ActiveMob(MythicMob type) { this.type = type; }

    public MythicMob getType() { return type; }
}
