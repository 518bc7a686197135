// Stand-in for the Paper server API: entity kinds.
package org.bukkit.entity;

import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum EntityType implements Keyed {
    /**
     * getEntityClass gives broad interfaces such as Monster.class or Animals.class here, where
     * Paper gives the exact one, such as Zombie.class or Cow.class.
     */
    ZOMBIE(Monster.class, true), HUSK(Monster.class, true), DROWNED(Monster.class, true), SKELETON(Monster.class, true),
    STRAY(Monster.class, true), WITHER_SKELETON(Monster.class, true), CREEPER(Monster.class, true), SPIDER(Monster.class, true),
    ENDERMAN(Monster.class, true), WITCH(Monster.class, true), BLAZE(Monster.class, true), WARDEN(Monster.class, true),
    COW(Animals.class, true), PIG(Animals.class, true), SHEEP(Animals.class, true), CHICKEN(Animals.class, true),
    SQUID(WaterMob.class, true), VILLAGER(Villager.class, true), IRON_GOLEM(LivingEntity.class, true),
    PLAYER(Player.class, true), ITEM(Item.class, false);

    private final Class<? extends Entity> entityClass;
    private final boolean living;

    EntityType(Class<? extends Entity> entityClass, boolean living) {
        this.entityClass = entityClass;
        this.living = living;
    }

    public Class<? extends Entity> getEntityClass() { return entityClass; }

    public boolean isAlive() { return living; }

    @Override
    public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
}
