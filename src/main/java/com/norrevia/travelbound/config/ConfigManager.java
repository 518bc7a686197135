/*
 * Loads the plugin's configuration into typed fields and hands them out through plain getters. The
 * constructor calls reload() once, and reload() can be called again later to re-read every key.
 * Each reload refills the world sets, the extra entity-type set and the world-boss map in place,
 * builds a new precinct name list, and replaces missing or out-of-range values with defaults or
 * lower bounds. Beyond the getters, three methods hold logic: the world filter, clamped precinct
 * name lookup, and world-boss lookup by id or by display name.
 */
package com.norrevia.travelbound.config;

import com.norrevia.travelbound.TravelboundPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.bossbar.BossBar;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.EntityType;

/**
 * Holds one snapshot of settings per reload; other code reads it through the accessors below.
 */
public final class ConfigManager {

    private final TravelboundPlugin plugin;

    // ---- worlds ----
    private String worldMode;
    /**
     * These sets are final and are cleared and refilled by each reload, so the same instances last
     * for the object's lifetime.
     */
    private final Set<String> worldWhitelist = new HashSet<>();
    private final Set<String> worldBlacklist = new HashSet<>();

    // ---- precincts ----
    private double baseRadius;
    private double precinctStep;
    private int maxPrecinct;
    /**
     * Replaced by a new list on each reload and given one default name when the config lists none,
     * so it is non-empty once reload has run.
     */
    private List<String> precinctNames = new ArrayList<>();

    // ---- scaling ----
    private double healthPerTier, damagePerTier, speedPerTier, armorPerTier, knockbackPerTier;
    private boolean targetAllMonsters;
    /**
     * Filled from scaling.targets.extra_types; names that are not EntityType constants are logged
     * and skipped.
     */
    private final Set<EntityType> targetExtraTypes = new HashSet<>();

    // ---- trial chambers ----
    private boolean trialEnabled;
    private double trialHealthBonus, trialDamageBonus;
    private boolean trialGlow;
    private double trialShardChance;
    private int trialShardMin, trialShardMax, trialXp;

    // ---- champions ----
    private boolean championsEnabled;
    private double championChance;
    private double championHealthMult, championDamageMult, championSpeedMult;
    private boolean championFireResist, championGlow;
    private String championNameFormat;
    private int championShardMin, championShardMax, championXp;
    private Material championBonusMaterial;
    private double championBonusChance;
    private int championBonusMin, championBonusMax;

    // ---- rewards ----
    private int baseXpPerKill, xpPerTier;
    private double passiveXpMultiplier;
    private double rewardShardChance;
    private int rewardShardMin, rewardShardMax;

    // ---- advancements ----
    private boolean advancementsEnabled;
    private long advancementXp;
    private boolean advancementSkipRecipes, advancementAnnounce;
    private long advancementChallengeBonus;

    // ---- items ----
    private Material shardMaterial;
    private String shardName;
    private List<String> shardLore = new ArrayList<>();
    private int shardCustomModelData;

    // ---- levels ----
    private boolean levelsEnabled;
    private int maxLevel, earlyLevelsUntil;
    private long earlyBase, earlyStep, earlyCurve;
    private double lateGrowth;
    private double heartsPerLevel, maxBonusHearts;

    // ---- death ----
    private double deathXpLossPct;
    private long deathXpLossFlat;
    private boolean deathAnnounce;

    // ---- prestige ----
    private boolean prestigeEnabled;
    private int maxPrestige;
    private double prestigeHearts, prestigeDamage, prestigeSpeed;
    private boolean prestigeBroadcast;

    // ---- display ----
    private boolean actionBarEnabled, bossBarEnabled;
    private int actionBarUpdateTicks, bossBarUpdateTicks;
    private int barCells;
    private String actionBarFormat, prestigePrefixFormat, barFilled, barEmpty;
    private String bossBarTitle, bossBarProgressSource;
    private BossBar.Color bossBarColor;

    // ---- mythicmobs ----
    private boolean mythicEnabled;
    private double mythicXpMultiplier;

    // ---- world bosses ----
    private boolean worldBossesEnabled;
    /**
     * Keyed by the child key under world_bosses.entries, with the case kept as written in the
     * file.
     */
    private final Map<String, WorldBossEntry> worldBossEntries = new HashMap<>();
    private long worldBossFallbackXp;
    private int worldBossFallbackShards;
    private boolean worldBossBroadcast;
    private String worldBossTag;

    /**
     * Calls reload() here, so every field is filled before the constructor returns.
     */
    public ConfigManager(TravelboundPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * Reads every section in order; a key that is absent takes the default given next to it, and a
     * later call overwrites all earlier values.
     */
    public void reload() {
        FileConfiguration c = plugin.getConfig();

        // Worlds — default mode is 'whitelist' (opt-in).
        worldMode = c.getString("worlds.mode", "whitelist").toLowerCase(Locale.ROOT);
        worldWhitelist.clear(); worldWhitelist.addAll(c.getStringList("worlds.whitelist"));
        worldBlacklist.clear(); worldBlacklist.addAll(c.getStringList("worlds.blacklist"));

        // Precincts — read the "precincts.*" keys, falling back to the
        // "tiers.*" keys when they are missing.
        baseRadius = c.getDouble("precincts.base_radius", c.getDouble("tiers.base_radius", 500.0));
        // A step of 0 or less becomes 1.0, so later code always gets a positive step.
        precinctStep = Math.max(1.0, c.getDouble("precincts.step", c.getDouble("tiers.tier_step", 1000.0)));
        maxPrecinct = c.getInt("precincts.max_index", c.getInt("tiers.max_tier", 25));
        precinctNames = new ArrayList<>(c.getStringList("precincts.names"));
        // An empty or missing list becomes the single name "Starter Valley".
        if (precinctNames.isEmpty()) precinctNames.add("Starter Valley");

        // Scaling
        healthPerTier = c.getDouble("scaling.health_per_tier", 0.10);
        damagePerTier = c.getDouble("scaling.damage_per_tier", 0.08);
        speedPerTier = c.getDouble("scaling.speed_per_tier", 0.02);
        armorPerTier = c.getDouble("scaling.armor_per_tier", 0.5);
        knockbackPerTier = c.getDouble("scaling.knockback_resist_per_tier", 0.02);
        targetAllMonsters = c.getBoolean("scaling.targets.monsters", true);
        targetExtraTypes.clear();
        for (String s : c.getStringList("scaling.targets.extra_types")) {
            // Upper-cased before lookup, so "zombie" resolves to ZOMBIE; an unknown name only logs
            // a warning, and the loop goes on with the rest of the list.
            try { targetExtraTypes.add(EntityType.valueOf(s.toUpperCase(Locale.ROOT))); }
            catch (IllegalArgumentException ignored) { plugin.getLogger().warning("Unknown entity type in scaling.targets.extra_types: " + s); }
        }

        // Trial chambers
        trialEnabled = c.getBoolean("trial_chambers.enabled", true);
        trialHealthBonus = c.getDouble("trial_chambers.bonus_health_mult", 0.50);
        trialDamageBonus = c.getDouble("trial_chambers.bonus_damage_mult", 0.30);
        trialGlow = c.getBoolean("trial_chambers.glow", true);
        trialShardChance = c.getDouble("trial_chambers.shard_chance", 1.0);
        trialShardMin = c.getInt("trial_chambers.shard_min", 1);
        trialShardMax = c.getInt("trial_chambers.shard_max", 3);
        trialXp = c.getInt("trial_chambers.xp_per_kill", 25);

        // Champions
        championsEnabled = c.getBoolean("champions.enabled", true);
        championChance = c.getDouble("champions.spawn_chance", 0.005);
        championHealthMult = c.getDouble("champions.health_mult", 3.0);
        championDamageMult = c.getDouble("champions.damage_mult", 0.75);
        championSpeedMult = c.getDouble("champions.speed_mult", 0.10);
        championFireResist = c.getBoolean("champions.fire_resistant", true);
        championGlow = c.getBoolean("champions.glow", true);
        championNameFormat = c.getString("champions.name_format", "&5&lChampion &7- &f%type%");
        championShardMin = c.getInt("champions.shard_min", 2);
        championShardMax = c.getInt("champions.shard_max", 6);
        championXp = c.getInt("champions.xp_per_kill", 100);
        String champMat = c.getString("champions.bonus_drop.material", "");
        // A missing or empty material gives null, and so does a name matchMaterial cannot resolve;
        // users of championBonusMaterial() must allow for null.
        championBonusMaterial = (champMat == null || champMat.isEmpty()) ? null : Material.matchMaterial(champMat);
        championBonusChance = c.getDouble("champions.bonus_drop.chance", 0.35);
        championBonusMin = c.getInt("champions.bonus_drop.min", 1);
        championBonusMax = c.getInt("champions.bonus_drop.max", 3);

        // Rewards
        baseXpPerKill = c.getInt("rewards.base_xp_per_kill", 1);
        xpPerTier = c.getInt("rewards.xp_per_tier", 1);
        passiveXpMultiplier = c.getDouble("rewards.passive_xp_multiplier", 0.15);
        rewardShardChance = c.getDouble("rewards.shard_chance", 0.02);
        rewardShardMin = c.getInt("rewards.shard_min", 1);
        rewardShardMax = c.getInt("rewards.shard_max", 1);

        // Advancements
        advancementsEnabled = c.getBoolean("advancements.enabled", true);
        advancementXp = c.getLong("advancements.xp_per_advancement", 50L);
        advancementSkipRecipes = c.getBoolean("advancements.skip_recipes", true);
        advancementChallengeBonus = c.getLong("advancements.challenge_bonus_xp", 250L);
        advancementAnnounce = c.getBoolean("advancements.announce", true);

        // Items
        shardMaterial = Material.matchMaterial(c.getString("items.shard.material", "AMETHYST_SHARD"));
        // An unknown shard material falls back to AMETHYST_SHARD, so shardMaterial() is non-null
        // after reload.
        if (shardMaterial == null) shardMaterial = Material.AMETHYST_SHARD;
        shardName = c.getString("items.shard.name", "&dTravelbound Shard");
        shardLore = c.getStringList("items.shard.lore");
        shardCustomModelData = c.getInt("items.shard.custom_model_data", 0);

        // Levels
        levelsEnabled = c.getBoolean("levels.enabled", true);
        // Both level bounds are raised to at least 1; for example, a configured max_level of 0
        // becomes 1.
        maxLevel = Math.max(1, c.getInt("levels.max_level", 100));
        earlyLevelsUntil = Math.max(1, c.getInt("levels.early_levels_until", 12));
        earlyBase = c.getLong("levels.early_base", 100L);
        earlyStep = c.getLong("levels.early_step", 20L);
        earlyCurve = c.getLong("levels.early_curve", 1L);
        // Growth below 1.0 is raised to 1.0; for example, 0.9 becomes 1.0.
        lateGrowth = Math.max(1.0, c.getDouble("levels.late_growth", 1.20));
        heartsPerLevel = c.getDouble("levels.hearts_per_level", 0.5);
        maxBonusHearts = c.getDouble("levels.max_bonus_hearts", 30.0);

        // Death
        deathXpLossPct = c.getDouble("death.xp_loss_percent", 0.25);
        deathXpLossFlat = c.getLong("death.xp_loss_flat", 0L);
        deathAnnounce = c.getBoolean("death.announce_actionbar", true);

        // Prestige
        prestigeEnabled = c.getBoolean("prestige.enabled", true);
        // At least one prestige rank is always allowed.
        maxPrestige = Math.max(1, c.getInt("prestige.max_prestige", 10));
        prestigeHearts = c.getDouble("prestige.prestige_hearts_per_rank", 1.0);
        prestigeDamage = c.getDouble("prestige.prestige_damage_pct_per_rank", 0.05);
        prestigeSpeed = c.getDouble("prestige.prestige_speed_pct_per_rank", 0.02);
        prestigeBroadcast = c.getBoolean("prestige.broadcast_on_prestige", true);

        // Display
        actionBarEnabled = c.getBoolean("display.actionbar_enabled", false);
        // Update intervals are raised to at least 2 ticks, and barCells to at least 4 cells.
        actionBarUpdateTicks = Math.max(2, c.getInt("display.actionbar_update_ticks", 5));
        actionBarFormat = c.getString("display.actionbar_format",
                "%prestige_prefix%&dLv %level% &7[&f%bar%&7] &7%xp_in%&8/&f%xp_next%   &c\u2764 %hp_cur%/%hp_max%   &b\u2748 %shield%   &7%precinct%");
        prestigePrefixFormat = c.getString("display.prestige_prefix_format", "&5✨%prestige% &7| ");
        barCells = Math.max(4, c.getInt("display.bar_cells", 10));
        barFilled = c.getString("display.bar_filled", "&d▰");
        barEmpty = c.getString("display.bar_empty", "&8▱");
        bossBarEnabled = c.getBoolean("display.bossbar_enabled", true);
        bossBarUpdateTicks = Math.max(2, c.getInt("display.bossbar_update_ticks", 5));
        // The name is upper-cased to match the enum constant, so "red" gives RED; an unknown name
        // falls back to PURPLE.
        try { bossBarColor = BossBar.Color.valueOf(c.getString("display.bossbar_color", "PURPLE").toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException ignored) { bossBarColor = BossBar.Color.PURPLE; }
        bossBarTitle = c.getString("display.bossbar_title",
                "%prestige_prefix%&dLv %level% &7[&f%bar%&7] &7%xp_in%&8/&f%xp_next%   &c\u2764 %hp_cur%/%hp_max%   &b\u2748 %shield%   &7(&f%precinct%&7)");
        // Lower-cased so that comparisons elsewhere can use lower-case values.
        bossBarProgressSource = c.getString("display.bossbar_progress_source", "xp").toLowerCase(Locale.ROOT);

        // MythicMobs
        mythicEnabled = c.getBoolean("mythicmobs.enabled", true);
        mythicXpMultiplier = c.getDouble("mythicmobs.xp_multiplier", 2.0);

        // World Bosses
        worldBossesEnabled = c.getBoolean("world_bosses.enabled", true);
        // Cleared first, so bosses removed from the config disappear after a reload.
        worldBossEntries.clear();
        // A missing entries section leaves the map empty, and only the fallback values below
        // apply.
        ConfigurationSection bossEntries = c.getConfigurationSection("world_bosses.entries");
        if (bossEntries != null) {
            // getKeys(false) returns only the direct children, so each key is one boss id;
            // defaults per entry are 1000 xp, 20 shards, announce on and stats tier 0.
            for (String key : bossEntries.getKeys(false)) {
                long xp = bossEntries.getLong(key + ".xp", 1000L);
                int shards = bossEntries.getInt(key + ".shards", 20);
                boolean announce = bossEntries.getBoolean(key + ".announce", true);
                int statsTier = bossEntries.getInt(key + ".stats_tier", 0);
                worldBossEntries.put(key, new WorldBossEntry(key, xp, shards, announce, statsTier));
            }
        }
        // Fallback rewards are stored separately from the per-boss entries.
        worldBossFallbackXp = c.getLong("world_bosses.fallback_xp", 2000L);
        worldBossFallbackShards = c.getInt("world_bosses.fallback_shards", 30);
        worldBossBroadcast = c.getBoolean("world_bosses.broadcast_kill", true);
        worldBossTag = c.getString("world_bosses.scoreboard_tag", "tb_world_boss");
    }

    // ---------------- accessors ----------------

    public boolean isWorldEnabled(World world) {
        if (world == null) return false;
        String name = world.getName();
        return switch (worldMode) {
            case "blacklist" -> !worldBlacklist.contains(name);
            case "all" -> !worldBlacklist.contains(name);
            default -> worldWhitelist.contains(name);
        };
    }

    /** True only in whitelist (opt-in) mode. */
    public boolean isWhitelistMode() { return "whitelist".equals(worldMode); }
    /** True if the whitelist currently contains no world at all. */
    public boolean whitelistEmpty() { return worldWhitelist.isEmpty(); }

    /**
     * Returns the mode lower-cased as stored by reload.
     */
    public String worldMode() { return worldMode; }

    /** Friendly name of the precinct. At/after the last listed name it holds. */
    public String precinctName(int index) {
        if (precinctNames.isEmpty()) return "Region " + index;
        int i = Math.max(0, Math.min(index, precinctNames.size() - 1));
        return precinctNames.get(i);
    }

    public double baseRadius() { return baseRadius; }
    /**
     * Returns the precinct step; the tier-named getters read the precinct fields.
     */
    public double tierStep() { return precinctStep; }
    /**
     * Returns the precinct maximum read from precincts.max_index or tiers.max_tier.
     */
    public int maxTier() { return maxPrecinct; }

    public double healthPerTier() { return healthPerTier; }
    public double damagePerTier() { return damagePerTier; }
    public double speedPerTier() { return speedPerTier; }
    public double armorPerTier() { return armorPerTier; }
    public double knockbackPerTier() { return knockbackPerTier; }
    public boolean isAllMonstersTargeted() { return targetAllMonsters; }
    /**
     * Returns the set this object refills, so a caller sees it change on reload.
     */
    public Set<EntityType> targetExtraTypes() { return targetExtraTypes; }

    public boolean isTrialEnabled() { return trialEnabled; }
    public double trialHealthBonus() { return trialHealthBonus; }
    public double trialDamageBonus() { return trialDamageBonus; }
    public boolean trialGlow() { return trialGlow; }
    public double trialShardChance() { return trialShardChance; }
    public int trialShardMin() { return trialShardMin; }
    public int trialShardMax() { return trialShardMax; }
    public int trialXp() { return trialXp; }

    public boolean championsEnabled() { return championsEnabled; }
    public double championChance() { return championChance; }
    public double championHealthMult() { return championHealthMult; }
    public double championDamageMult() { return championDamageMult; }
    public double championSpeedMult() { return championSpeedMult; }
    public boolean championFireResist() { return championFireResist; }
    public boolean championGlow() { return championGlow; }
    public String championNameFormat() { return championNameFormat; }
    public int championShardMin() { return championShardMin; }
    public int championShardMax() { return championShardMax; }
    public int championXp() { return championXp; }
    /**
     * Null when no bonus material is configured or the name did not match a Material.
     */
    public Material championBonusMaterial() { return championBonusMaterial; }
    public double championBonusChance() { return championBonusChance; }
    public int championBonusMin() { return championBonusMin; }
    public int championBonusMax() { return championBonusMax; }

    public int baseXpPerKill() { return baseXpPerKill; }
    public int xpPerTier() { return xpPerTier; }
    public double passiveXpMultiplier() { return passiveXpMultiplier; }
    public double rewardShardChance() { return rewardShardChance; }
    public int rewardShardMin() { return rewardShardMin; }
    public int rewardShardMax() { return rewardShardMax; }

    public boolean advancementsEnabled() { return advancementsEnabled; }
    public long advancementXp() { return advancementXp; }
    public boolean advancementSkipRecipes() { return advancementSkipRecipes; }
    public long advancementChallengeBonus() { return advancementChallengeBonus; }
    public boolean advancementAnnounce() { return advancementAnnounce; }

    public Material shardMaterial() { return shardMaterial; }
    public String shardName() { return shardName; }
    /**
     * Holds the list returned by getStringList at the last reload; lore lines are not changed
     * here.
     */
    public List<String> shardLore() { return shardLore; }
    public int shardCustomModelData() { return shardCustomModelData; }

    public boolean levelsEnabled() { return levelsEnabled; }
    public int maxLevel() { return maxLevel; }
    public int earlyLevelsUntil() { return earlyLevelsUntil; }
    public long earlyBase() { return earlyBase; }
    public long earlyStep() { return earlyStep; }
    public long earlyCurve() { return earlyCurve; }
    public double lateGrowth() { return lateGrowth; }
    public double heartsPerLevel() { return heartsPerLevel; }
    public double maxBonusHearts() { return maxBonusHearts; }

    public double deathXpLossPct() { return deathXpLossPct; }
    public long deathXpLossFlat() { return deathXpLossFlat; }
    public boolean deathAnnounce() { return deathAnnounce; }

    public boolean prestigeEnabled() { return prestigeEnabled; }
    public int maxPrestige() { return maxPrestige; }
    public double prestigeHearts() { return prestigeHearts; }
    public double prestigeDamage() { return prestigeDamage; }
    public double prestigeSpeed() { return prestigeSpeed; }
    public boolean prestigeBroadcast() { return prestigeBroadcast; }

    public boolean isActionBarEnabled() { return actionBarEnabled; }
    public int actionBarUpdateTicks() { return actionBarUpdateTicks; }
    public String actionBarFormat() { return actionBarFormat; }
    public String prestigePrefixFormat() { return prestigePrefixFormat; }
    /**
     * At least 4, as clamped by reload.
     */
    public int barCells() { return barCells; }
    public String barFilled() { return barFilled; }
    public String barEmpty() { return barEmpty; }
    public boolean isBossBarEnabled() { return bossBarEnabled; }
    public int bossBarUpdateTicks() { return bossBarUpdateTicks; }
    /**
     * Never null after reload; an invalid name yields PURPLE.
     */
    public BossBar.Color bossBarColor() { return bossBarColor; }
    public String bossBarTitle() { return bossBarTitle; }
    public String bossBarProgressSource() { return bossBarProgressSource; }

    public boolean mythicEnabled() { return mythicEnabled; }
    public double mythicXpMultiplier() { return mythicXpMultiplier; }

    public boolean worldBossesEnabled() { return worldBossesEnabled; }
    /**
     * Exact, case-sensitive lookup by config key; a null id returns null without touching the map.
     */
    public WorldBossEntry worldBossEntry(String id) { return id == null ? null : worldBossEntries.get(id); }

    /** World boss whose id matches the stripped name (case-insensitive, spaces ignored), else the first contained in it. */
    public WorldBossEntry worldBossEntryByDisplayName(String stripped) {
        if (stripped == null) return null;
        // Lower-cased and trimmed, so " Kraken " and "kraken" compare the same.
        String norm = stripped.toLowerCase(Locale.ROOT).trim();
        // First pass: exact match against the name as given or with its spaces removed. For
        // example, "Kraken Lord" becomes "kraken lord" and "krakenlord", and the second form
        // matches the id "KrakenLord".
        for (WorldBossEntry e : worldBossEntries.values()) {
            String idLow = e.id().toLowerCase(Locale.ROOT);
            if (idLow.equals(norm) || idLow.equals(norm.replace(" ", ""))) return e;
        }
        // Second pass runs only if no exact match was found. If several ids appear in the name,
        // which one wins depends on HashMap order.
        for (WorldBossEntry e : worldBossEntries.values()) {
            String idLow = e.id().toLowerCase(Locale.ROOT);
            // Substring match, only once no id matched exactly. For example, "the kraken lord" matches
            // the id "Kraken". A short id can therefore match inside an unrelated longer name.
            if (norm.contains(idLow)) return e;
        }
        // Null when no id matches in either pass, so callers can fall back to the fallback
        // rewards.
        return null;
    }
    /**
     * Used for bosses that have no entry of their own.
     */
    public long worldBossFallbackXp() { return worldBossFallbackXp; }
    public int worldBossFallbackShards() { return worldBossFallbackShards; }
    public boolean worldBossBroadcast() { return worldBossBroadcast; }
    /**
     * Read from world_bosses.scoreboard_tag, default "tb_world_boss".
     */
    public String worldBossTag() { return worldBossTag; }
}
