/*
 * Pays a player who kills a mob XP and shard items. onDeath drops out early for disabled worlds,
 * kills with no player killer, and areas where WorldGuard denies XP. It then sorts the victim by
 * its stored tier, elite and champion markers and its entity type. World bosses go to
 * grantWorldBoss; every other hostile or passive kill gets tier-scaled XP and shard rolls computed
 * inline. Both paths add a shard stack built by buildShard to the drops, record the kill in the
 * store, and pass the XP before and after to the level service.
 */
package com.norrevia.travelbound.listener;

import com.norrevia.travelbound.TravelboundPlugin;
import com.norrevia.travelbound.config.ConfigManager;
import com.norrevia.travelbound.config.WorldBossEntry;
import com.norrevia.travelbound.display.Text;
import com.norrevia.travelbound.hook.WorldGuardHook;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Animals;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Monster;
import org.bukkit.entity.Player;
import org.bukkit.entity.WaterMob;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * Grants XP + shards on kills.
 *
 * <ul>
 *   <li>World BOSS kill (MythicMobs mob carrying the configured world-boss tag or matching
 *       a configured world-boss entry) -> fixed XP + shards + announce.</li>
 *   <li>Other MythicMobs mobs count as hostiles <i>regardless of base type</i> and
 *       get the mythic XP multiplier on top of the hostile rewards.</li>
 *   <li>Hostiles/MythicMobs - tier XP + roll chances.</li>
 *   <li>Passives (animals, water mobs) - scaled XP, NO shard roll chances.</li>
 * </ul>
 */
public final class RewardListener implements Listener {

    private final TravelboundPlugin plugin;

    public RewardListener(TravelboundPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        ConfigManager cfg = plugin.config();
        if (!cfg.isWorldEnabled(entity.getWorld())) return;

        Player killer = entity.getKiller();
        // Only kills credited to a player pay out, so deaths from the environment or other mobs
        // end here.
        if (killer == null) return;

        WorldGuardHook wg = plugin.worldGuard();
        // Denying the XP flag stops every reward, boss rewards included.
        if (wg != null && !wg.isAllowedFor(killer, entity.getLocation(), WorldGuardHook.FLAG_XP)) {
            return;
        }
        // tb-bosses deny blocks BOSS rewards only - fall through to the normal path.
        boolean bossesAllowed = wg == null || wg.isAllowedFor(killer, entity.getLocation(), WorldGuardHook.FLAG_BOSSES);

        PersistentDataContainer pdc = entity.getPersistentDataContainer();
        // A missing tier value means the mob was never tagged, so the tier is taken from the death
        // location instead.
        Integer tier = pdc.get(plugin.tierKey(), PersistentDataType.INTEGER);
        boolean elite = pdc.has(plugin.eliteKey(), PersistentDataType.BYTE);
        boolean champion = pdc.has(plugin.championKey(), PersistentDataType.BYTE);

        boolean mythic = plugin.mythic().isMythicMob(entity);
        boolean monster = entity instanceof Monster;
        // A MythicMobs animal sets both passive and hostile; it still takes the hostile path below
        // because that branch tests hostile first.
        boolean passive = !monster && (entity instanceof Animals || entity instanceof WaterMob);
        boolean hostile = monster || mythic;

        if (!hostile && !passive) return;

        int t = tier == null ? plugin.tiers().tierFor(entity.getLocation()) : tier;

        // ===================== WORLD BOSS ====================================
        if (mythic && cfg.worldBossesEnabled() && bossesAllowed) {
            // Prefer per-boss entry by internal id; fall back to scoreboard tag.
            WorldBossEntry boss = null;
            String mmId = plugin.mythic().getMythicMobId(entity);
            // A null mob id just means no per-boss entry applies; the scoreboard tag can still
            // mark the mob as a boss.
            if (mmId != null) boss = cfg.worldBossEntry(mmId);

            boolean taggedBoss = entity.getScoreboardTags().contains(cfg.worldBossTag());
            if (boss != null || taggedBoss) {
                long xp = boss != null ? boss.xp() : cfg.worldBossFallbackXp();
                int shards = boss != null ? boss.shards() : cfg.worldBossFallbackShards();
                String displayName = boss != null ? boss.id() : "World Boss";
                // A boss with only the tag and no entry always gets the action-bar announce. The
                // return keeps boss kills out of the normal tier rewards.
                grantWorldBoss(event, killer, xp, shards, displayName, boss == null || boss.announce());
                return;
            }
        }

        // ===================== XP + SHARDS ===================================
        int shards = 0;
        long xp;

        // Normal / passive path
        if (!hostile && !mythic) {
            // PASSIVE: tier-scaled XP times the passive multiplier, no roll-based shard drops.
            // Set the multiplier to 0 to disable passive XP entirely.
            double mult = Math.max(0.0, cfg.passiveXpMultiplier());
            // For example, with base 10, 5 per tier, tier 3 and multiplier 0.5, (10 + 15) * 0.5 =
            // 12.5, which rounds to 13.
            xp = Math.max(0L, Math.round(
                    ((long) cfg.baseXpPerKill() + ((long) t * cfg.xpPerTier())) * mult));
            // A zero result returns before anything is written to the store, so passive kills
            // record nothing.
            if (xp <= 0L) return;
        } else {
            // HOSTILE or MythicMobs mob.
            xp = cfg.baseXpPerKill() + ((long) t * cfg.xpPerTier());
            if (elite) {
                xp += cfg.trialXp();
                // Elite shards depend on a chance roll, while champion shards below are always
                // granted.
                if (ThreadLocalRandom.current().nextDouble() < cfg.trialShardChance()) {
                    shards += rand(cfg.trialShardMin(), cfg.trialShardMax());
                }
            }
            if (champion) {
                xp += cfg.championXp();
                shards += rand(cfg.championShardMin(), cfg.championShardMax());
                Material bonus = cfg.championBonusMaterial();
                if (bonus != null && ThreadLocalRandom.current().nextDouble() < cfg.championBonusChance()) {
                    int count = rand(cfg.championBonusMin(), cfg.championBonusMax());
                    event.getDrops().add(new ItemStack(bonus, count));
                }
            }
            // The ordinary shard roll applies only to plain mobs, so elite and champion kills
            // don't also get it.
            if (!elite && !champion && ThreadLocalRandom.current().nextDouble() < cfg.rewardShardChance()) {
                shards += rand(cfg.rewardShardMin(), cfg.rewardShardMax());
            }
            // MythicMobs mobs pay an additional multiplier on top of the hostile base.
            if (mythic) {
                // The multiplier is applied after the elite and champion bonuses, so it scales
                // those too: 40 XP at 1.5 becomes 60.
                xp = Math.round(xp * cfg.mythicXpMultiplier());
            }
        }

        if (shards > 0) {
            event.getDrops().add(buildShard(shards));
        }

        // The old XP is read before addKill so the level service sees the change from old to new.
        long oldXp = plugin.store().get(killer.getUniqueId()).xp();
        plugin.store().addKill(killer.getUniqueId(), killer.getName(), xp, shards);
        plugin.levelService().onXpChanged(killer, oldXp, oldXp + xp);

        // Ordinary kills get no message; the elite or champion text shows "+0 shards" when no
        // shard roll succeeded.
        if (elite || champion) {
            String tag = champion ? "&5Champion" : "&dElite";
            killer.sendActionBar(Text.parse(tag + " slain! &7+&f" + xp + " &7XP &8| &7+&f" + shards + " &dshards"));
        }
    }

    /** World Boss reward path: fixed (per-boss or fallback) XP + shards, optional server broadcast. */
    private void grantWorldBoss(EntityDeathEvent event, Player killer, long xp, int shards,
                                String bossName, boolean announce) {
        // With zero shards no item is added, but the kill and XP are still recorded.
        if (shards > 0) {
            event.getDrops().add(buildShard(shards));
        }
        long oldXp = plugin.store().get(killer.getUniqueId()).xp();
        plugin.store().addKill(killer.getUniqueId(), killer.getName(), xp, shards);
        plugin.levelService().onXpChanged(killer, oldXp, oldXp + xp);

        ConfigManager cfg = plugin.config();
        if (announce) {
            killer.sendActionBar(Text.parse("&5&l✨ WORLD BOSS &dslain! &7+&f" + xp
                    + " &7XP &8| &7+&f" + shards + " &dshards"));
        }
        // The server broadcast depends only on config, not on the per-boss announce setting;
        // bossName is the entry id or "World Boss".
        if (cfg.worldBossBroadcast()) {
            Component msg = Text.parse("&5&l⚡ &d" + killer.getName()
                    + " &dhas slain &f&l" + bossName + "&d! &7+" + xp + " XP, +" + shards + " shards");
            Bukkit.getServer().sendMessage(msg);
        }
    }

    private ItemStack buildShard(int amount) {
        ConfigManager cfg = plugin.config();
        // The amount is raised to at least 1 so the stack is never empty.
        ItemStack item = new ItemStack(cfg.shardMaterial(), Math.max(1, amount));
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // Italic is switched off explicitly because custom item names otherwise render in
            // italics.
            meta.displayName(Text.parse(cfg.shardName()).decoration(TextDecoration.ITALIC, false));
            List<Component> lore = new ArrayList<>();
            for (String line : cfg.shardLore()) lore.add(Text.parse(line));
            meta.lore(lore);
            if (cfg.shardCustomModelData() > 0) meta.setCustomModelData(cfg.shardCustomModelData());
            // The byte under the shard key marks this stack as one of the plugin's shards.
            meta.getPersistentDataContainer().set(plugin.shardKey(), PersistentDataType.BYTE, (byte) 1);
            item.setItemMeta(meta);
        }
        return item;
    }

    private int rand(int min, int max) {
        // An empty or inverted range returns min, floored at 0: rand(3, 3) gives 3 and rand(5, 2)
        // gives 5.
        if (max <= min) return Math.max(0, min);
        // The upper bound is exclusive, hence max + 1: rand(1, 3) yields 1, 2 or 3.
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }
}
