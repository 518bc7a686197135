/*
 * Strengthens qualifying spawns in enabled worlds with attribute modifiers that scale with the
 * tier of their horizontal distance from spawn. Trial-spawner elites get extra health and damage,
 * and randomly rolled Champions get extra health, damage and speed. onSpawn filters by world,
 * target list and WorldGuard flags, then picks the tier and the trial or champion status. It tags
 * the entity's persistent data and adds the modifiers, then refills health. Modifier names are the
 * plain key strings, the same names BossStatsApplier removes and replaces a few ticks later for
 * world bosses.
 */
package com.norrevia.travelbound.listener;

import com.norrevia.travelbound.TravelboundPlugin;
import com.norrevia.travelbound.config.ConfigManager;
import com.norrevia.travelbound.display.Text;
import com.norrevia.travelbound.hook.WorldGuardHook;
import com.norrevia.travelbound.tier.TierCalculator;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.NamespacedKey;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Scales targeted mobs based on how far from world spawn they are, and (optionally)
 * rolls some natural spawns into named, boosted Champions.
 */
public final class MobScalingListener implements Listener {

    private final TravelboundPlugin plugin;
    private final NamespacedKey modHealthKey;
    private final NamespacedKey modDamageKey;
    private final NamespacedKey modSpeedKey;
    private final NamespacedKey modArmorKey;
    private final NamespacedKey modKbKey;

    public MobScalingListener(TravelboundPlugin plugin) {
        this.plugin = plugin;
        // Only getKey() of each key is used, as the modifier name; it must match the names
        // BossStatsApplier filters on.
        this.modHealthKey = new NamespacedKey(plugin, "scale_health");
        this.modDamageKey = new NamespacedKey(plugin, "scale_damage");
        this.modSpeedKey  = new NamespacedKey(plugin, "scale_speed");
        this.modArmorKey  = new NamespacedKey(plugin, "scale_armor");
        this.modKbKey     = new NamespacedKey(plugin, "scale_kb");
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onSpawn(CreatureSpawnEvent event) {
        if (!(event.getEntity() instanceof LivingEntity)) return;
        LivingEntity entity = event.getEntity();
        ConfigManager cfg = plugin.config();
        if (!cfg.isWorldEnabled(entity.getWorld())) return;

        // Monsters scale when "all monsters" is on; other types only when listed as extras.
        if (!isTargeted(entity, cfg)) return;

        // WorldGuard region gates, fail-open when WG isn't installed.
        WorldGuardHook wg = plugin.worldGuard();
        // All three flags count as allowed when the WorldGuard hook is absent.
        boolean wgScaling = wg == null || wg.isAllowed(entity.getLocation(), WorldGuardHook.FLAG_SCALING);
        boolean wgChampions = wg == null || wg.isAllowed(entity.getLocation(), WorldGuardHook.FLAG_CHAMPIONS);
        boolean wgTrial = wg == null || wg.isAllowed(entity.getLocation(), WorldGuardHook.FLAG_TRIAL_ELITE);
        // A denied scaling flag stops everything, including trial and champion handling.
        if (!wgScaling) return;

        TierCalculator tc = plugin.tiers();
        double dist = tc.horizontalDistance(entity.getLocation());
        int tier = tc.tierForDistance(dist);
        boolean trial = isTrialSpawn(event) && wgTrial;
        // Trial spawns never become Champions, and short-circuiting means they also skip the
        // random roll.
        boolean willBeChampion = !trial && wgChampions && rollChampion(event, entity);

        // Near spawn the tier is 0, yet trial spawns and Champions still continue. Their tier
        // multipliers are then 0 and only the bonuses apply.
        if (tier <= 0 && !trial && !willBeChampion) return;

        PersistentDataContainer pdc = entity.getPersistentDataContainer();
        // The tier is stored even when it is 0.
        pdc.set(plugin.tierKey(), PersistentDataType.INTEGER, tier);

        // For tier 3 and a healthPerTier of 0.2, hpMult is 0.6. MULTIPLY_SCALAR_1 multiplies by 1
        // + 0.6, so base 20 health becomes 32.
        double hpMult = tier * cfg.healthPerTier();
        double dmgMult = tier * cfg.damagePerTier();
        double spdMult = tier * cfg.speedPerTier();
        double armor = tier * cfg.armorPerTier();
        double kb = tier * cfg.knockbackPerTier();

        boolean elite = false;
        // With trials disabled, a trial spawn gets only the tier scaling and cannot be a Champion
        // either, because willBeChampion already excluded it.
        if (cfg.isTrialEnabled() && trial) {
            elite = true;
            pdc.set(plugin.eliteKey(), PersistentDataType.BYTE, (byte) 1);
            hpMult += cfg.trialHealthBonus();
            dmgMult += cfg.trialDamageBonus();
            if (cfg.trialGlow()) {
                // Duration -1 means the effect never expires; ambient is on, with no particles and
                // no icon.
                entity.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, -1, 0, true, false, false));
            }
        }

        if (!elite && willBeChampion) {
            pdc.set(plugin.championKey(), PersistentDataType.BYTE, (byte) 1);
            hpMult += cfg.championHealthMult();
            dmgMult += cfg.championDamageMult();
            spdMult += cfg.championSpeedMult();
            if (cfg.championGlow()) {
                entity.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, -1, 0, true, false, false));
            }
            if (cfg.championFireResist()) {
                entity.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE, -1, 0, true, false, false));
                entity.setVisualFire(true);
            }
            // For a cave_spider, %type% becomes "Cave Spider" in the configured name format.
            entity.customName(Text.parse(cfg.championNameFormat().replace("%type%", prettyType(entity))));
            entity.setCustomNameVisible(true);
            // Champions are kept when no player is nearby instead of despawning by distance.
            entity.setRemoveWhenFarAway(false);
        }

        // Multiplicative stats use MULTIPLY_SCALAR_1, while armor and knockback resistance are
        // flat ADD_NUMBER amounts.
        apply(entity, Attribute.GENERIC_MAX_HEALTH, modHealthKey, hpMult, AttributeModifier.Operation.MULTIPLY_SCALAR_1);
        apply(entity, Attribute.GENERIC_ATTACK_DAMAGE, modDamageKey, dmgMult, AttributeModifier.Operation.MULTIPLY_SCALAR_1);
        apply(entity, Attribute.GENERIC_MOVEMENT_SPEED, modSpeedKey, spdMult, AttributeModifier.Operation.MULTIPLY_SCALAR_1);
        apply(entity, Attribute.GENERIC_ARMOR, modArmorKey, armor, AttributeModifier.Operation.ADD_NUMBER);
        apply(entity, Attribute.GENERIC_KNOCKBACK_RESISTANCE, modKbKey, kb, AttributeModifier.Operation.ADD_NUMBER);

        // Top the health up to the new cap so scaled mobs spawn at full HP.
        AttributeInstance maxHp = entity.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        // This must run after the modifiers are added, otherwise the mob keeps its old health
        // below the raised cap.
        if (maxHp != null) {
            entity.setHealth(maxHp.getValue());
        }
    }

    private boolean isTrialSpawn(CreatureSpawnEvent event) {
        return event.getSpawnReason() == CreatureSpawnEvent.SpawnReason.TRIAL_SPAWNER;
    }

    /**
     * Roll whether this spawn becomes a Champion. Only Monsters qualify, and only
     * for natural-style spawn reasons; everything else (spawn eggs, spawners,
     * commands, ...) is never converted.
     */
    private boolean rollChampion(CreatureSpawnEvent event, LivingEntity entity) {
        if (!plugin.config().championsEnabled()) return false;
        if (!(entity instanceof Monster)) return false;
        // Only these spawn reasons can roll; spawn eggs, spawners, commands and every other reason
        // return false.
        switch (event.getSpawnReason()) {
            case NATURAL:
            case REINFORCEMENTS:
            case RAID:
            case PATROL:
            case VILLAGE_INVASION:
            case MOUNT:
                // A chance of 0.05 converts about 5 in every 100 eligible spawns.
                return ThreadLocalRandom.current().nextDouble() < plugin.config().championChance();
            default:
                return false;
        }
    }

    private boolean isTargeted(LivingEntity entity, ConfigManager cfg) {
        // Extra types can include non-Monster entities, which are scaled but can never roll
        // Champion.
        if (cfg.isAllMonstersTargeted() && entity instanceof Monster) return true;
        return cfg.targetExtraTypes().contains(entity.getType());
    }

    public static void apply(LivingEntity entity, Attribute attr, NamespacedKey key, double amount, AttributeModifier.Operation op) {
        // A zero amount adds no modifier, which keeps unscaled stats free of empty modifiers.
        if (amount == 0) return;
        AttributeInstance inst = entity.getAttribute(attr);
        if (inst == null) return;
        // Each call adds a fresh modifier with a random UUID and does not remove same-named ones,
        // so repeated calls stack.
        inst.addModifier(new AttributeModifier(UUID.randomUUID(), key.getKey(), amount, op));
    }

    public static String prettyType(LivingEntity entity) {
        // The type key's path has underscores turned into spaces, and each word start is
        // upper-cased.
        String raw = entity.getType().getKey().getKey().replace('_', ' ');
        StringBuilder sb = new StringBuilder(raw.length());
        boolean cap = true;
        for (char c : raw.toCharArray()) {
            if (c == ' ') { sb.append(' '); cap = true; }
            else { sb.append(cap ? Character.toUpperCase(c) : c); cap = false; }
        }
        // If the path is empty, the enum constant name is used.
        return sb.isEmpty() ? entity.getType().name() : sb.toString();
    }
}
