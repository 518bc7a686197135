// Stand-in for the Paper server API: a living entity is about to spawn.
package org.bukkit.event.entity;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.HandlerList;

public class CreatureSpawnEvent extends EntitySpawnEvent {
    private static final HandlerList HANDLERS = new HandlerList();
    private final SpawnReason reason;

    public CreatureSpawnEvent(LivingEntity spawnee, SpawnReason reason) {
        super(spawnee);
        this.reason = reason;
    }

    @Override
    public LivingEntity getEntity() { return (LivingEntity) entity; }

    public SpawnReason getSpawnReason() { return reason; }

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    public static HandlerList getHandlerList() { return HANDLERS; }

    /**
     * Only some of Bukkit's spawn reasons are listed; BREEDING or EGG, for example, are missing.
     */
    public enum SpawnReason { NATURAL, SPAWNER, REINFORCEMENTS, RAID, PATROL, VILLAGE_INVASION, MOUNT, COMMAND, TRIAL_SPAWNER, CUSTOM, DEFAULT }
}
