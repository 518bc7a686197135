// Stand-in for MythicMobs: a configured mob type.
package io.lumine.mythic.api.mobs;

public interface MythicMob {

    String getInternalName();
}
