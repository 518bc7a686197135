// Stand-in for the Paper server API: entity attributes.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH, GENERIC_ATTACK_DAMAGE, GENERIC_MOVEMENT_SPEED, GENERIC_ARMOR, GENERIC_KNOCKBACK_RESISTANCE
}
