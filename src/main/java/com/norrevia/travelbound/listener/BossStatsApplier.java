package com.norrevia.travelbound.listener;

import com.norrevia.travelbound.TravelboundPlugin;
import com.norrevia.travelbound.config.ConfigManager;
import com.norrevia.travelbound.config.WorldBossEntry;

import java.util.UUID;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Applies world-boss stats to a spawned living entity that matches a configured
 * world-boss entry (by MythicMob id or by display name). Its base stats are scaled
 * by {@code statsTier * rate} through attribute modifiers.
 *
 * <p>It listens at MONITOR priority and waits a few ticks so the stats land after
 * the spawned mob is fully built.</p>
 */
public final class BossStatsApplier implements Listener {

    private static final long APPLY_DELAY_TICKS = 5L;  // let the mob finish constructing first

    private final TravelboundPlugin plugin;
    private final NamespacedKey appliedKey;
    private final NamespacedKey hpKey;
    private final NamespacedKey dmgKey;
    private final NamespacedKey spdKey;
    private final NamespacedKey armorKey;
    private final NamespacedKey kbKey;

    public BossStatsApplier(TravelboundPlugin plugin) {
        this.plugin = plugin;
        this.appliedKey = new NamespacedKey(plugin, "boss_stats_applied");
        this.hpKey = new NamespacedKey(plugin, "scale_health");
        this.dmgKey = new NamespacedKey(plugin, "scale_damage");
        this.spdKey = new NamespacedKey(plugin, "scale_speed");
        this.armorKey = new NamespacedKey(plugin, "scale_armor");
        this.kbKey = new NamespacedKey(plugin, "scale_kb");
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSpawn(EntitySpawnEvent event) {
        if (!(event.getEntity() instanceof LivingEntity entity)) return;
        if (!plugin.config().isWorldEnabled(entity.getWorld())) return;
        // Defer so the mob's own stat/skill build completes first.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (!entity.isValid() || entity.isDead()) return;
            applyIfBoss(entity);
        }, APPLY_DELAY_TICKS);
    }

    private void applyIfBoss(LivingEntity entity) {
        PersistentDataContainer pdc = entity.getPersistentDataContainer();
        if (pdc.has(appliedKey, PersistentDataType.BYTE)) return;  // stats already applied

        WorldBossEntry entry = resolveBossEntry(entity);
        if (entry == null) return;
        int statsTier = entry.statsTier();
        if (statsTier <= 0) return;

        ConfigManager cfg = plugin.config();
        double hpMult = statsTier * cfg.healthPerTier();
        double dmgMult = statsTier * cfg.damagePerTier();
        double spdMult = statsTier * cfg.speedPerTier();
        double armor = statsTier * cfg.armorPerTier();
        double kb = statsTier * cfg.knockbackPerTier();

        apply(entity, Attribute.GENERIC_MAX_HEALTH, hpKey, hpMult, AttributeModifier.Operation.MULTIPLY_SCALAR_1);
        apply(entity, Attribute.GENERIC_ATTACK_DAMAGE, dmgKey, dmgMult, AttributeModifier.Operation.MULTIPLY_SCALAR_1);
        apply(entity, Attribute.GENERIC_MOVEMENT_SPEED, spdKey, spdMult, AttributeModifier.Operation.MULTIPLY_SCALAR_1);
        apply(entity, Attribute.GENERIC_ARMOR, armorKey, armor, AttributeModifier.Operation.ADD_NUMBER);
        apply(entity, Attribute.GENERIC_KNOCKBACK_RESISTANCE, kbKey, kb, AttributeModifier.Operation.ADD_NUMBER);

        pdc.set(plugin.tierKey(), PersistentDataType.INTEGER, statsTier);
        pdc.set(appliedKey, PersistentDataType.BYTE, (byte) 1);

        // Top the health up to the new cap so it spawns at full.
        AttributeInstance maxHp = entity.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (maxHp != null) entity.setHealth(maxHp.getValue());
    }

    private WorldBossEntry resolveBossEntry(LivingEntity victim) {
        String mmId = plugin.mythic().getMythicMobId(victim);
        if (mmId != null) {
            WorldBossEntry e = plugin.config().worldBossEntry(mmId);
            if (e != null) return e;
        }
        if (victim.customName() != null) {
            String plain = PlainTextComponentSerializer.plainText().serialize(victim.customName());
            return plugin.config().worldBossEntryByDisplayName(plain);
        }
        return null;
    }

    private void apply(LivingEntity entity, Attribute attr, NamespacedKey key, double amount,
                       AttributeModifier.Operation op) {
        if (amount == 0) return;
        AttributeInstance inst = entity.getAttribute(attr);
        if (inst == null) return;
        // The boss tier replaces the distance scaling's modifier of the same name instead of stacking on it.
        inst.getModifiers().stream().filter(m -> key.getKey().equals(m.getName())).toList().forEach(inst::removeModifier);
        inst.addModifier(new AttributeModifier(UUID.randomUUID(), key.getKey(), amount, op));
    }
}
