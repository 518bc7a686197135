package com.norrevia.travelbound.scaling;

import com.norrevia.travelbound.TravelboundPlugin;
import com.norrevia.travelbound.config.ConfigManager;
import com.norrevia.travelbound.display.Text;
import com.norrevia.travelbound.listener.MobScalingListener;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** Spawns champions on demand (/tb champion spawn), built as MobScalingListener builds a natural one. */
public final class ChampionService {

    private final TravelboundPlugin plugin;

    public ChampionService(TravelboundPlugin plugin) { this.plugin = plugin; }

    /**
     * The caller passes a living type. A null yaw or pitch keeps the location's own. Returns null
     * when the spawn was cancelled or the entity is gone at once.
     */
    public LivingEntity spawn(Location at, EntityType type, boolean withAI, Float yaw, Float pitch) {
        Location loc = at.clone();
        if (yaw != null) loc.setYaw(yaw);
        if (pitch != null) loc.setPitch(pitch);
        LivingEntity ent = (LivingEntity) loc.getWorld().spawnEntity(loc, type);
        if (ent == null || !ent.isValid() || ent.isDead()) return null;
        makeChampion(ent, withAI);
        // Spawn listeners (tier scaling) may have added modifiers too, so health is topped up last.
        AttributeInstance maxHp = ent.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (maxHp != null) ent.setHealth(maxHp.getValue());
        return ent;
    }

    private void makeChampion(LivingEntity entity, boolean withAI) {
        ConfigManager cfg = plugin.config();
        entity.getPersistentDataContainer().set(plugin.championKey(), PersistentDataType.BYTE, (byte) 1);
        AttributeModifier.Operation op = AttributeModifier.Operation.MULTIPLY_SCALAR_1;
        MobScalingListener.apply(entity, Attribute.GENERIC_MAX_HEALTH, plugin.championKey(), cfg.championHealthMult(), op);
        MobScalingListener.apply(entity, Attribute.GENERIC_ATTACK_DAMAGE, plugin.championKey(), cfg.championDamageMult(), op);
        MobScalingListener.apply(entity, Attribute.GENERIC_MOVEMENT_SPEED, plugin.championKey(), cfg.championSpeedMult(), op);
        if (cfg.championGlow()) {
            entity.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, -1, 0, true, false, false));
        }
        if (cfg.championFireResist()) {
            entity.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, -1, 0, true, false, false));
            entity.setVisualFire(true);
        }
        entity.customName(Text.parse(cfg.championNameFormat().replace("%type%", MobScalingListener.prettyType(entity))));
        entity.setCustomNameVisible(true);
        entity.setRemoveWhenFarAway(false);
        entity.setAI(withAI);
    }
}
