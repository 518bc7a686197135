/*
 * Drives /tb subcommands through a Harness that takes script lines such as join, tp, summon, tick
 * and "as <player> <command>", and returns the output tagged by recipient, as in "[console]" or
 * "[Steve msg]". Each test builds its own Harness on a fresh temporary folder. Assertions check
 * the replies and also the stored progress and player attributes behind them.
 */
package com.norrevia.travelbound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {

    @TempDir Path dir;

    @Test
    void statsOnlineOfflineAndFromConsole() {
        Harness h = new Harness(dir);
        assertTrue(h.run("tb stats").contains("[console] Console must specify a player."));
        // The expected figures imply level thresholds of 100, 121, 144, 169, 196 XP; 150 XP is
        // level 2 with 150 - 100 = 50 of 121.
        h.run("join Steve", "tb give Steve xp 150", "tb give Steve shards 7", "give Steve AMETHYST_SHARD 2");
        // The two plain AMETHYST_SHARD items above are not counted: the expected inventory figure
        // is 3, the minted shards only, while the 7 given by tb give is lifetime earned.
        h.server().player("Steve").getInventory().addItem(h.plugin().shop().mintShard(3));
        String out = h.run("as Steve tb stats");
        assertTrue(out.contains("[Steve msg] XP:        150 (50/121 this level)")
                && out.contains("Shards:    3 (in inventory)") && out.contains("Lifetime:  7 shards earned"), out);
        h.run("quit Steve");
        // Once offline, the stored figure of 7 is reported in place of an inventory count.
        assertTrue(h.run("tb stats Steve").contains("[console] Shards:    7 (lifetime earned, player offline)"));
    }

    @Test
    void topOrdersByPrestigeThenXp() {
        Harness h = new Harness(dir);
        // Bob and Cid never join, yet giving to their names creates stored progress that top
        // lists. Alex prestiges from level 100 back to level 1 with 0 XP.
        h.run("join Alex", "tb give Alex level 100", "as Alex tb prestige", "as Alex tb prestige confirm",
                "tb give Bob xp 150", "tb give Cid xp 900");
        String out = h.run("tb top");
        // Alex ranks first on prestige despite 0 XP. Cid at 900 XP is level 6: 100+121+144+169+196
        // = 730 reached, and the next 225 would need 955.
        assertTrue(out.contains("1. Alex - ✨1 Lv 1 XP 0") && out.contains("2. Cid - ✨0 Lv 6 XP 900")
                && out.contains("3. Bob - ✨0 Lv 2 XP 150"), out);
    }

    @Test
    void tierAtDistanceInDisabledWorldAndFromConsole() {
        Harness h = new Harness(dir);
        assertTrue(h.run("tb tier").contains("[console] Only players have a tier."));
        // 2600 blocks from spawn falls in precinct 2 of 25, which carries +20% health and +1
        // armor.
        String out = h.run("join Steve", "tp Steve 2600 64 0", "as Steve tb tier");
        assertTrue(out.contains("Current precinct: Starter Valley (2/25)") && out.contains("spawn: 2600 blocks")
                && out.contains("Health: +20%") && out.contains("Armor:  +1.0 points"), out);
        // The nether is expected to be a disabled world under the default config, so tier answers
        // with the disabled message.
        out = h.run("world nether", "tp Steve 0 64 0 nether", "as Steve tb tier");
        assertTrue(out.contains("[Steve msg] Travelbound is disabled in this world."), out);
    }

    @Test
    void levelForSelfAndNamedPlayer() {
        Harness h = new Harness(dir);
        h.run("join Steve", "tb give Steve xp 250");
        // 250 XP less 100 and 121 leaves 29 towards the 144 needed for level 4.
        assertTrue(h.run("as Steve tb level").contains("[Steve msg] Level 3 - 29/144 XP to next level."));
        assertTrue(h.run("tb level Steve").contains("[console] Level 3 - 29/144 XP to next level."));
    }

    @Test
    void prestigeInfoWindowAndConfirmAtMaxLevel() {
        Harness h = new Harness(dir);
        assertTrue(h.run("tb prestige").contains("[console] Only players can prestige."));
        h.run("join Steve", "join Alex");
        assertTrue(h.run("as Steve tb prestige info").contains("You need level 100 to prestige. You are level 1."));
        h.run("tb give Steve level 100");
        // Starting a prestige opens a 15 second window; confirm below is run inside it.
        assertTrue(h.run("as Steve tb prestige").contains("within 15s"));
        String out = h.run("as Steve tb prestige confirm");
        assertTrue(out.contains("[Steve msg] You are now prestige 1. Level reset to 1.")
                && out.contains("[Alex msg] ✨ Steve has prestiged to rank 1!"), out);
        Player steve = h.server().player("Steve");
        var e = h.plugin().store().get(steve.getUniqueId());
        // Rank rises to 1 while XP is reset to 0.
        assertEquals(1, e.prestige());
        assertEquals(0, e.xp());
        // The level hearts are gone, one prestige heart is added.
        assertEquals(22.0, steve.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue(), 1e-9);
    }

    @Test
    void purgeEachTypeAroundTheAdmin() {
        Harness h = new Harness(dir);
        // Summons, in order: a plain zombie, a trial-spawner elite, a champion at Steve's spot, a
        // natural zombie named Kraken as the boss, a cow in range, and a zombie 100 blocks off
        // that only the 200-block radius reaches.
        h.run("join Steve op", "tp Steve 2000 64 0", "summon ZOMBIE 2005 64 0", "summon ZOMBIE 2005 64 0 TRIAL_SPAWNER",
                "as Steve tb champion spawn", "summon ZOMBIE 2005 64 0 NATURAL Kraken", "summon COW 2005 64 0",
                "summon ZOMBIE 2100 64 0");
        // Scaled first: it must leave the champion, the elite and the boss to their own types.
        for (String type : new String[] {"scaled", "champions", "elites", "bosses"}) {
            String out = h.run("as Steve tb purge " + type + " 10");
            assertTrue(out.contains("Purged 1 mobs (" + type + ", r=10)."), out);
        }
        // Only the far zombie is left to purge; the cow is not counted.
        assertTrue(h.run("as Steve tb purge all 200").contains("Purged 1 mobs (all, r=200)."));
        // The cow, fifth summoned, must survive even the all purge.
        assertTrue(h.server().entityById(5).isValid());
    }

    @Test
    void reloadTurnsHudTasksOnAndOff() throws IOException {
        Harness h = new Harness(dir);
        // 25 ticks clears the 20-tick start delay of the boss bar task, so its first update has
        // shown the bar.
        assertTrue(h.run("join Steve", "tick 25").contains("[Steve bossbar] show"));
        // edit takes pairs of old and new text; these turn the action bar on and the boss bar off.
        Harness.edit(dir, "config.yml", "actionbar_enabled: false", "actionbar_enabled: true", "bossbar_enabled: true", "bossbar_enabled: false");
        String out = h.run("tb reload", "tick 25");
        assertTrue(out.contains("[console] Travelbound reloaded.") && out.contains("[Steve bossbar] hide")
                && out.contains("[Steve actionbar] Lv 1"), out);
        // No new show after reload means the boss bar task did not start again.
        assertFalse(out.contains("bossbar] show"), out);
    }

    @Test
    void giveXpShardsLevelAndBadInput() {
        Harness h = new Harness(dir);
        h.run("join Steve", "join Alex");
        String out = h.run("tb give Steve xp 150");
        // Crossing 100 XP brings the level-up title.
        assertTrue(out.contains("[Steve title] LEVEL UP | You are now level 2") && out.contains("[console] Gave 150 xp to Steve"), out);
        // Bob never joined, yet level 5 is stored for him.
        h.run("tb give Steve shards 7", "tb give Bob level 5");
        assertEquals(7, h.plugin().store().get(h.server().player("Steve").getUniqueId()).shards());
        // A level given directly starts with 0 XP into it, with 196 needed for level 6.
        assertTrue(h.run("tb level Bob").contains("Level 5 - 0/196"));
        assertTrue(h.run("tb give Steve gold 5").contains("Type must be xp, shards, or level."));
        assertTrue(h.run("tb give Steve xp lots").contains("Amount must be a number."));
        assertTrue(h.run("tb give Steve xp").contains("Usage: /tb give"));
        // Alex joined without op, so the admin give command is refused.
        assertTrue(h.run("as Alex tb give Alex xp 5").contains("[Alex msg] No permission."));
    }
}
