// Stand-in for the Paper server: a living entity with attributes, health and potion effects.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Animals;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.entity.WaterMob;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingImpl extends EntityImpl implements LivingEntity {

    private final Map<Attribute, AttributeImpl> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private double health;
    private Player killer;
    private boolean ai = true, collidable = true, removeWhenFarAway = true;

    LivingImpl(StandinServer server, EntityType type, Location location, UUID uuid) {
        super(server, type, location, uuid);
        // Vanilla base values: max health, attack damage (-1: the type has none), speed, armor, knockback resistance.
        double[] b = switch (type) {
            case ZOMBIE, HUSK, DROWNED -> new double[] {20, 3, 0.23, 2, 0};
            case SKELETON, STRAY -> new double[] {20, 2, 0.25, 0, 0};
            case WITHER_SKELETON -> new double[] {20, 4, 0.25, 0, 0};
            case CREEPER -> new double[] {20, -1, 0.25, 0, 0};
            case WITCH -> new double[] {26, -1, 0.25, 0, 0};
            case SPIDER -> new double[] {16, 2, 0.3, 0, 0};
            case ENDERMAN -> new double[] {40, 7, 0.3, 0, 0};
            case BLAZE -> new double[] {20, 6, 0.23, 0, 0};
            case WARDEN -> new double[] {500, 30, 0.3, 0, 1};
            case COW -> new double[] {10, -1, 0.2, 0, 0};
            case PIG -> new double[] {10, -1, 0.25, 0, 0};
            case SHEEP -> new double[] {8, -1, 0.23, 0, 0};
            case CHICKEN -> new double[] {4, -1, 0.25, 0, 0};
            case SQUID -> new double[] {10, -1, 0.7, 0, 0};
            case VILLAGER -> new double[] {20, -1, 0.5, 0, 0};
            case IRON_GOLEM -> new double[] {100, 15, 0.25, 0, 1};
            default -> new double[] {20, 1, 0.1, 0, 0}; // a player
        };
        Attribute[] order = {Attribute.GENERIC_MAX_HEALTH, Attribute.GENERIC_ATTACK_DAMAGE, Attribute.GENERIC_MOVEMENT_SPEED,
                Attribute.GENERIC_ARMOR, Attribute.GENERIC_KNOCKBACK_RESISTANCE};
        for (int i = 0; i < order.length; i++) {
            // Only these five attributes exist here, so getAttribute gives null for armour
            // toughness, which the server gives every living entity.
            if (b[i] >= 0) attributes.put(order[i], new AttributeImpl(order[i], b[i]));
        }
        health = b[0];
    }

    static LivingImpl create(StandinServer server, EntityType type, Location location) {
        Class<?> c = type.getEntityClass();
        UUID id = UUID.randomUUID();
        if (c == Monster.class) return new MonsterImpl(server, type, location, id);
        if (c == Animals.class) return new AnimalImpl(server, type, location, id);
        if (c == WaterMob.class) return new WaterMobImpl(server, type, location, id);
        if (c == Villager.class) return new VillagerImpl(server, type, location, id);
        return new LivingImpl(server, type, location, id);
    }

    /** What a mob of the type drops when killed. */
    static List<ItemStack> drops(EntityType type) {
        List<ItemStack> drops = new ArrayList<>();
        switch (type) {
            // Always exactly one item, while the server rolls the type's loot table, so the count
            // varies and can be zero.
            case ZOMBIE, HUSK, DROWNED -> drops.add(new ItemStack(Material.ROTTEN_FLESH));
            case SKELETON, STRAY, WITHER_SKELETON -> drops.add(new ItemStack(Material.BONE));
            default -> { }
        }
        return drops;
    }

    @Override public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }

    Collection<AttributeImpl> attributes() { return attributes.values(); }

    double maxHealth() { return attributes.get(Attribute.GENERIC_MAX_HEALTH).getValue(); }

    /** Health never shows above a maximum that has since shrunk. */
    @Override public double getHealth() { return Math.min(health, maxHealth()); }

    @Override
    public void setHealth(double value) {
        if (value < 0 || value > maxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth() + ", but was " + value);
        }
        // Health 0 is only stored here, while the server kills the entity.
        health = value;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        // An active effect of the same type is always replaced and no effect ever wears off, while
        // the server keeps a stronger one and counts durations down.
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override public Collection<PotionEffect> getActivePotionEffects() { return List.copyOf(effects.values()); }
    @Override public void setRemoveWhenFarAway(boolean remove) { removeWhenFarAway = remove; }
    @Override public boolean getRemoveWhenFarAway() { return removeWhenFarAway; }
    @Override public Player getKiller() { return killer; }
    @Override public void setKiller(Player killer) { this.killer = killer; }
    @Override public void setAI(boolean ai) { this.ai = ai; }
    @Override public boolean hasAI() { return ai; }
    @Override public void setCollidable(boolean collidable) { this.collidable = collidable; }
    /**
     * Fixed at 0 here, while the server reports the entity's real absorption.
     */
    @Override public double getAbsorptionAmount() { return 0; }

    static final class MonsterImpl extends LivingImpl implements Monster {
        MonsterImpl(StandinServer s, EntityType t, Location l, UUID u) { super(s, t, l, u); }
    }

    static final class AnimalImpl extends LivingImpl implements Animals {
        AnimalImpl(StandinServer s, EntityType t, Location l, UUID u) { super(s, t, l, u); }
    }

    static final class WaterMobImpl extends LivingImpl implements WaterMob {
        WaterMobImpl(StandinServer s, EntityType t, Location l, UUID u) { super(s, t, l, u); }
    }

    static final class VillagerImpl extends LivingImpl implements Villager {
        private Profession profession = Profession.NONE;
        private int level = 1;

        VillagerImpl(StandinServer s, EntityType t, Location l, UUID u) { super(s, t, l, u); }

        @Override public void setProfession(Profession profession) { this.profession = profession; }
        @Override public Profession getProfession() { return profession; }
        @Override public void setVillagerLevel(int level) { this.level = level; }
        @Override public int getVillagerLevel() { return level; }
    }
}
