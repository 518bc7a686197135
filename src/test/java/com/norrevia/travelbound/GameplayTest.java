/*
 * Exercises runtime behaviour end to end: mob scaling by distance, elites, champions and world
 * bosses, kill and advancement rewards, level and prestige health bonuses, and death XP loss.
 * Before every test a fresh Harness is booted with an opped Steve, and mobs it summons get ids
 * starting at 1 that h.spawn returns and h.mob resolves. The config helper edits config.yml by
 * pairs of old and new text and runs /tb reload, so settings change mid-test; xpFromKill measures
 * the XP a credited kill adds and keeps its output in last for message checks.
 */
package com.norrevia.travelbound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrevia.travelbound.level.TravelboundLevelUpEvent;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandinServer;

class GameplayTest {

    @TempDir Path dir;
    private Harness h;
    /**
     * Output of the latest xpFromKill, read by assertions on reward messages.
     */
    private String last;

    @BeforeEach
    void boot() {
        h = new Harness(dir);
        // Steve is opped so admin commands such as champion spawn pass the permission check.
        h.run("join Steve op");
    }

    @Test
    void championSpawnMakesStillBoostedChampionAndAnswersBadInput() {
        // Arguments are type, ai or still, yaw and pitch.
        assertTrue(h.run("as Steve tb champion spawn skeleton still 90 0").contains("Spawned SKELETON champion. AI: still yaw=90.0"));
        LivingEntity c = h.mob(1);
        assertEquals("Champion - Skeleton", PlainTextComponentSerializer.plainText().serialize(c.customName()));
        // The champion starts at full health because ChampionService.spawn tops health up to the
        // final maximum after all modifiers.
        assertEquals(80.0, c.getHealth(), 1e-9);
        // still maps to setAI(false); the visible name and no despawn when far away come from
        // makeChampion.
        assertTrue(!c.hasAI() && c.getLocation().getYaw() == 90f && c.isCustomNameVisible() && !c.getRemoveWhenFarAway());
        assertTrue(glows(c) && c.getPersistentDataContainer().has(h.plugin().championKey(), PersistentDataType.BYTE));
        String[][] bad = {{"dragonx", "Unknown entity type: dragonx"}, {"item", "ITEM is not a living mob."},
                {"zombie fly", "Mode must be ai or still."}, {"zombie ai east", "Yaw must be a number."},
                {"zombie ai 0 up", "Pitch must be a number."}};
        for (String[] b : bad) assertTrue(h.run("as Steve tb champion spawn " + b[0]).contains(b[1]), b[0]);
        // None of the bad inputs spawned anything, so id 2 was never handed out.
        assertNull(h.server().entityById(2));
    }

    @Test
    void spawnScalesTargetedMobsByTierAndMakesTrialElites() {
        // Near spawn a zombie keeps its base 20 health; at 3000 blocks it gets +20%, 24.
        assertEquals(20.0, maxHp(h.spawn("ZOMBIE 100 64 0")), 1e-9);
        assertEquals(24.0, maxHp(h.spawn("ZOMBIE 3000 64 0")), 1e-9);
        // Cows are not a scaled type by default, so they keep 10.
        assertEquals(10.0, maxHp(h.spawn("COW 3000 64 0")), 1e-9);
        // A trial-spawner zombie becomes an elite, checked by its glow and eliteKey tag.
        LivingEntity elite = h.mob(h.spawn("ZOMBIE 0 64 4000 TRIAL_SPAWNER"));
        assertEquals(36.0, elite.getHealth(), 1e-9);
        assertTrue(glows(elite) && elite.getPersistentDataContainer().has(h.plugin().eliteKey(), PersistentDataType.BYTE));
    }

    @Test
    void championRollIsForNaturalMonstersOnlyAndExtraTypesScale() throws Exception {
        // spawn_chance 1.0 makes every natural monster roll a champion, and extra_types adds cow
        // to the scaled types.
        config("spawn_chance: 0.0", "spawn_chance: 1.0", "extra_types: []", "extra_types: [cow]");
        LivingEntity champ = h.mob(h.spawn("ZOMBIE 3000 64 0 NATURAL"));
        assertEquals(84.0, champ.getHealth(), 1e-9);
        assertEquals("Champion - Zombie", PlainTextComponentSerializer.plainText().serialize(champ.customName()));
        // A zombie without the NATURAL reason is scaled but never rolled.
        assertEquals(24.0, maxHp(h.spawn("ZOMBIE 3000 64 0")), 1e-9);
        // With cow listed, it gets the same +20% at 3000 blocks: 10 becomes 12.
        assertEquals(12.0, maxHp(h.spawn("COW 3000 64 0")), 1e-9);
        // A trial-spawner zombie stays an elite at 36 instead of also becoming a champion.
        assertEquals(36.0, maxHp(h.spawn("ZOMBIE 0 64 4000 TRIAL_SPAWNER")), 1e-9);
    }

    @Test
    void killPaysTierXpKillAndShard() throws Exception {
        // Shard chance 1.0 makes the shard drop certain.
        config("  shard_chance: 0.0", "  shard_chance: 1.0");
        assertEquals(3, xpFromKill("ZOMBIE 3000 64 0", null));
        assertEquals(1, st().kills());
        assertEquals(1, st().shards());
        // The shard is also handed over as a named amethyst shard item, besides the stored count.
        assertTrue(h.run("inv Steve").contains("1x AMETHYST_SHARD \"Travelbound Shard\""));
    }

    @Test
    void rewardBranchesPassiveEliteChampionMythicAndUncredited() throws Exception {
        // Turns the shard chance off and sets a DIAMOND material with chance 1.0, so an extra
        // diamond drop is certain.
        config("  shard_chance: 0.0", "  shard_chance: 0", "material: \"\"", "material: DIAMOND", "chance: 0.35", "chance: 1.0");
        h.run("as Steve tb champion spawn");
        // Entity 1 is the champion spawned just above; the kill is credited to Steve.
        assertTrue(h.run("kill 1 Steve").contains("Champion slain! +101 XP"));
        assertEquals(101, st().xp());
        // Champion shards fall in a range, so only the bounds 2 to 6 are checked.
        assertTrue(st().shards() >= 2 && st().shards() <= 6 && h.run("inv Steve").contains("DIAMOND"));
        assertEquals(29, xpFromKill("ZOMBIE 0 64 4000 TRIAL_SPAWNER", null));
        assertTrue(last.contains("Elite slain! +29 XP | +"), last);
        // A cow at 3000 blocks pays nothing and is not counted: kills stays at 2, from the
        // champion and the elite.
        assertEquals(0, xpFromKill("COW 3000 64 0", null));
        assertEquals(2, st().kills());
        // At 4000 blocks the same kind of cow pays 1 XP.
        assertEquals(1, xpFromKill("COW 4000 64 0", null));
        // The mythic name Goblin pays 6 whatever the base type, zombie or cow.
        assertEquals(6, xpFromKill("ZOMBIE 3000 64 0", "Goblin"));
        assertEquals(6, xpFromKill("COW 3000 64 0", "Goblin"));
        assertEquals(0, xpFromKill("IRON_GOLEM 4000 64 0", null));
        long xp = st().xp();
        // A kill with no player named is uncredited, so Steve's XP is unchanged.
        h.run("kill " + h.spawn("ZOMBIE 3000 64 0"));
        assertEquals(xp, st().xp());
    }

    @Test
    void worldBossesPayPerEntryOrTagAndAnnounce() throws Exception {
        // Kraken is a world boss name, paying 1000 XP and 20 shards with an action bar line and a
        // console broadcast.
        assertEquals(1000, xpFromKill("ZOMBIE 3000 64 0", "Kraken"));
        assertTrue(last.contains("[Steve actionbar] ✨ WORLD BOSS slain! +1000 XP | +20 shards")
                && last.contains("[console] ⚡ Steve has slain Kraken! +1000 XP, +20 shards"), last);
        int tagged = h.spawn("ZOMBIE 3000 64 0");
        // Goblin alone pays 6; with the tb_world_boss tag the same kill pays the tag's 2000 XP and
        // 30 shards.
        h.run("tag " + tagged + " tb_world_boss", "mythic " + tagged + " Goblin");
        assertTrue(h.run("kill " + tagged + " Steve").contains("Steve has slain World Boss! +2000 XP, +30 shards"));
        int plain = h.spawn("ZOMBIE 3000 64 0");
        // The tag without a mythic name is not enough to make a boss.
        h.run("tag " + plain + " tb_world_boss");
        assertFalse(h.run("kill " + plain + " Steve").contains("WORLD BOSS"));
        // announce: true occurs more than once in the config, so the next line is part of the
        // search text to pick the boss entry; broadcast_kill is turned off too.
        config("announce: true\n      stats_tier", "announce: false\n      stats_tier", "broadcast_kill: true", "broadcast_kill: false");
        assertEquals(1000, xpFromKill("ZOMBIE 3000 64 0", "Kraken"));
        // The reward stays 1000 but neither announcement appears.
        assertFalse(last.contains("WORLD BOSS") || last.contains("has slain"), last);
    }

    @Test
    void worldBossGetsStatsTierScalingAFewTicksAfterSpawn() {
        // named and other spawn with the SPAWNER reason as Kraken and Bob; marked only gets its
        // mythic name after spawning.
        int named = h.spawn("ZOMBIE 100 64 0 SPAWNER Kraken"), other = h.spawn("ZOMBIE 100 64 0 SPAWNER Bob");
        int marked = h.spawn("ZOMBIE 100 64 0");
        h.run("mythic " + marked + " Kraken");
        // Straight after spawn the boss is still unscaled.
        assertEquals(20.0, maxHp(named), 1e-9);
        // A few ticks later the boss tier has been applied, raising health to 30.
        h.run("tick 5");
        assertEquals(30.0, h.mob(named).getHealth(), 1e-9);
        assertEquals(30.0, maxHp(marked), 1e-9);
        // Bob is not a boss name, so it stays at 20.
        assertEquals(20.0, maxHp(other), 1e-9);
        // Far from spawn the boss tier replaces the distance scaling rather than stacking on it.
        int far = h.spawn("ZOMBIE 3000 64 0 SPAWNER Kraken");
        h.run("tick 5");
        assertEquals(30.0, maxHp(far), 1e-9);
    }

    @Test
    void levelUpAddsHeartsShowsTitleAndFiresEvent() throws Exception {
        List<String> seen = new ArrayList<>();
        // A listener registered under the plugin records every level event it receives.
        h.server().getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void on(TravelboundLevelUpEvent e) { seen.add(e.getPlayer().getName() + " " + e.getOldLevel() + ">" + e.getNewLevel()); }
        }, h.plugin());
        String out = h.run("tb give Steve xp 150");
        assertTrue(out.contains("[Steve title] LEVEL UP | You are now level 2") && out.contains("[Steve sound] UI_TOAST_CHALLENGE_COMPLETE"), out);
        // One level gained fires exactly one event.
        assertEquals(List.of("Steve 1>2"), seen);
        // Level 2 adds one health point, 20 becomes 21.
        assertEquals(21.0, maxHp(steve()), 1e-9);
        h.run("tb give Steve level 100");
        assertEquals(80.0, maxHp(steve()), 1e-9);
        // Levels off removes the level bonus only; an equipment bonus stays.
        steve().getAttribute(Attribute.GENERIC_MAX_HEALTH).addModifier(new AttributeModifier("armor", 4, AttributeModifier.Operation.ADD_NUMBER));
        config("levels:\n  enabled: true", "levels:\n  enabled: false");
        // Base 20 plus the outside 4 gives 24 once the level bonus is gone.
        assertEquals(24.0, maxHp(steve()), 1e-9);
    }

    @Test
    void prestigePerksReappliedOnJoinRespawnWorldChangeAndClearedOnDisable() {
        // Prestige 1 at level 1 gives 22: one prestige heart of 2 points and no level bonus.
        h.run("tb give Steve level 100", "as Steve tb prestige", "as Steve tb prestige confirm", "world nether");
        Player p = steve();
        assertEquals(22.0, maxHp(p), 1e-9);
        // Each trigger is a script; | separates lines run in order, as a rejoin needs quit then
        // join.
        for (String trigger : new String[] {"quit Steve|join Steve", "die Steve", "tp Steve 0 64 0 nether"}) {
            // A fresh player entity carries no modifiers.
            AttributeInstance a = p.getAttribute(Attribute.GENERIC_MAX_HEALTH);
            a.getModifiers().stream().toList().forEach(a::removeModifier);
            h.run(trigger.split("\\|"));
            // Every trigger must restore 22 health and attack damage of 1.05, the base 1.0 plus
            // 5%.
            assertEquals(22.0, maxHp(p), 1e-9, trigger);
            assertEquals(1.05, p.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).getValue(), 1e-9, trigger);
        }
        // A level-up replaces the level bonus only, so the prestige hearts stay.
        h.run("tb give Steve xp 100");
        // Level 2 adds its point on top: 22 + 1 = 23.
        assertEquals(23.0, maxHp(p), 1e-9);
        // Stopping the plugin takes its modifiers off, back to 20 health and 1.0 damage.
        h.stop();
        assertEquals(20.0, maxHp(p), 1e-9);
        assertEquals(1.0, p.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).getValue(), 1e-9);
    }

    @Test
    void deathTakesPercentOfXpReportedAfterRespawn() {
        h.run("tb give Steve xp 400");
        // 25% of 400 is 100, reported after the respawn.
        assertTrue(h.run("die Steve").contains("[Steve actionbar] You lost 100 XP (-25%)"));
        assertEquals(300, st().xp());
    }

    @Test
    @SuppressWarnings("unchecked")
    void deathLossAddsFlatFloorsAtZeroAndSparesBypassAndDisabledWorlds() throws Exception {
        config("xp_loss_flat: 0", "xp_loss_flat: 10");
        h.run("tb give Steve xp 400", "die Steve");
        // 400 minus 25% (100) minus the flat 10 is 290.
        assertEquals(290, st().xp());
        // 290 XP is level 3 (221 reached, 365 not), so health is 20 + 2 = 22.
        assertEquals(22.0, maxHp(steve()), 1e-9);
        config("xp_loss_flat: 10", "xp_loss_flat: 1000");
        h.run("die Steve");
        // A flat loss above the XP left floors the total at 0.
        assertEquals(0, st().xp());
        h.run("tb give Steve xp 400", "world nether", "tp Steve 0 64 0 nether", "die Steve");
        // Dying in the disabled nether costs nothing.
        assertEquals(400, st().xp());
        // A permissions plug-in granting the bypass node.
        Field f = StandinServer.class.getDeclaredField("permissionDefaults");
        f.setAccessible(true);
        ((Map<String, String>) f.get(h.server())).put("travelbound.bypass.death_loss", "true");
        h.run("die Steve");
        // With the bypass node granted, death costs nothing.
        assertEquals(400, st().xp());
    }

    @Test
    void advancementGrantsXpAndAnnounces() {
        // A normal advancement pays 50 XP.
        assertTrue(h.run("advance Steve story/mine_stone").contains("[Steve actionbar] Advancement! +50 XP (story/mine_stone)"));
        assertEquals(50, st().xp());
    }

    @Test
    void advancementChallengeBonusAndSkippedKinds() throws Exception {
        h.run("advance Steve adventure/kill_all_mobs challenge");
        // A challenge advancement pays 300 XP.
        assertEquals(300, st().xp());
        h.run("advance Steve recipes/misc/torch", "advance Steve story/root none");
        // Recipe advancements and ones shown as none pay nothing.
        assertEquals(300, st().xp());
        // skip_recipes false lets recipes pay; the announce line followed by items is turned off.
        config("skip_recipes: true", "skip_recipes: false", "announce: true\n\nitems", "announce: false\n\nitems");
        assertFalse(h.run("advance Steve recipes/misc/torch").contains("Advancement!"));
        // The recipe paid 50 with no announcement.
        assertEquals(350, st().xp());
    }

    private void config(String... pairs) throws Exception {
        // Edits alone change nothing; the reload below applies them.
        Harness.edit(dir, "config.yml", pairs);
        h.run("tb reload");
    }

    private long xpFromKill(String summon, String mythic) {
        int id = h.spawn(summon);
        // The mythic name is set after spawning, as the world boss tests do.
        if (mythic != null) h.run("mythic " + id + " " + mythic);
        long before = st().xp();
        // Credits the kill to Steve and keeps the output for message assertions.
        last = h.run("kill " + id + " Steve");
        return st().xp() - before;
    }


    private double maxHp(int id) { return maxHp(h.mob(id)); }

    private static double maxHp(LivingEntity e) { return e.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue(); }

    private static boolean glows(LivingEntity e) {
        return e.getActivePotionEffects().stream().anyMatch(x -> x.getType() == PotionEffectType.GLOWING);
    }

    private Player steve() { return h.server().player("Steve"); }

    /**
     * Steve's stored progress, read for xp, shards, kills and prestige.
     */
    private com.norrevia.travelbound.store.ProgressionStore.Entry st() { return h.plugin().store().get(steve().getUniqueId()); }
}
