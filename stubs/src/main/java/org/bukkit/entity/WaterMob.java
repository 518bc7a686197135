// Stand-in for the Paper server API: a water mob.
package org.bukkit.entity;

public interface WaterMob extends LivingEntity {
}
