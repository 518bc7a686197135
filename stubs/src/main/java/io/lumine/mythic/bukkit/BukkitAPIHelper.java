// Stand-in for MythicMobs: which entities are MythicMobs creatures.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.core.mobs.ActiveMob;
import io.lumine.mythic.core.mobs.MobType;

import org.bukkit.entity.Entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BukkitAPIHelper {

    private final Map<UUID, ActiveMob> mobs = new HashMap<>();

    /** The console's mythic verb: the entity becomes a creature of that internal name. */
    public void register(Entity entity, String internalName) {
        mobs.put(entity.getUniqueId(), new ActiveMob(new MobType(internalName)));
    }

    public ActiveMob getMythicMobInstance(Entity entity) { return mobs.get(entity.getUniqueId()); }
}
