// Stand-in for the Paper server API: an animal.
package org.bukkit.entity;

public interface Animals extends LivingEntity {
}
