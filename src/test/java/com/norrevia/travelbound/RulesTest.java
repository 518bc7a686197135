/*
 * Checks core rules through console output: the level curve, precinct indices from distance, the
 * worlds each mode makes active, prestige confirmation and limits, and purging marked mobs. Config
 * changes go through Harness.edit, followed by tb reload.
 */
package com.norrevia.travelbound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import com.norrevia.travelbound.command.TBCommand;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RulesTest {

    @TempDir Path dir;

    @Test
    void levelCurveThresholdsPhaseBoundaryAndMaxLevel() {
        Harness h = new Harness(dir);
        h.run("tb give A xp 99", "tb give B xp 100", "tb give C level 12", "tb give D level 13", "tb give E xp 99999999999");
        // 100, 121, 441 and 529 are 10², 11², 21² and 23², so the requirement skips 22² between
        // levels 12 and 13; the huge XP grant stops at level 100.
        String[][] cases = {{"A", "Level 1 - 99/100 "}, {"B", "Level 2 - 0/121 "}, {"C", "Level 12 - 0/441 "},
                {"D", "Level 13 - 0/529 "}, {"E", "Level 100 - "}};
        for (String[] c : cases) {
            String out = h.run("tb level " + c[0]);
            assertTrue(out.contains(c[1]), out);
        }
    }

    @Test
    void precinctBaseRadiusStepMaxAndNameClamp() throws Exception {
        Harness h = new Harness(dir);
        Harness.edit(dir, "config.yml", "base_radius: 500.0", "base_radius: 100.0", "step: 1000.0", "step: 50.0", "max_index: 25", "max_index: 3",
                "    - Starter Valley", "    - Camp\n    - Woods\n    - Peaks");
        h.run("tb reload", "join Steve");
        // With radius 100 and step 50, distance 150 gives index 1 and 260 gives index 3. 9000
        // clamps to max index 3, and index 3, past the three names, shows the last one, Peaks.
        String[][] cases = {{"100", "Camp (0/3)"}, {"150", "Woods (1/3)"}, {"260", "Peaks (3/3)"}, {"9000", "Peaks (3/3)"}};
        for (String[] c : cases) {
            String out = h.run("tp Steve " + c[0] + " 64 0", "as Steve tb tier");
            assertTrue(out.contains("Current precinct: " + c[1]), out);
        }
    }

    @Test
    void worldModesWhitelistBlacklistAll() throws Exception {
        Harness h = new Harness(dir);
        h.run("world nether", "world end", "join Steve");
        // Under the default whitelist only the overworld is active.
        assertEquals("true false false", active(h));
        Harness.edit(dir, "config.yml", "mode: whitelist", "mode: blacklist", "blacklist: []", "blacklist: [nether]");
        h.run("tb reload");
        // Blacklisting the nether turns the end on as well.
        assertEquals("true false true", active(h));
        Harness.edit(dir, "config.yml", "mode: blacklist", "mode: all");
        h.run("tb reload");
        assertEquals("true false true", active(h));
    }

    /** Whether Travelbound is active in world, nether and end, as tb tier answers there. */
    private static String active(Harness h) {
        // Needs Steve joined; each world answers true unless the disabled message appears, and the
        // answers are joined by single spaces.
        StringBuilder s = new StringBuilder();
        for (String w : new String[] {"world", "nether", "end"}) {
            String out = h.run("tp Steve 0 64 0 " + w, "as Steve tb tier");
            s.append(s.length() > 0 ? " " : "").append(!out.contains("disabled in this world"));
        }
        return s.toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    void prestigeWindowAndLimits() throws Exception {
        Harness h = new Harness(dir);
        h.run("join Steve");
        // A confirm with no pending request counts as an expired window.
        assertTrue(h.run("as Steve tb prestige confirm").contains("Confirmation window expired."));
        // A confirm below the max level uses up the window.
        String out = h.run("as Steve tb prestige", "as Steve tb prestige confirm", "as Steve tb prestige confirm");
        assertTrue(out.contains("You must be level 100 to prestige. (You are level 1.)") && out.contains("window expired"), out);

        h.run("tb give Steve level 100", "as Steve tb prestige");
        // Reaches the command's private map of pending confirmations, keyed by player with a
        // millisecond time, and moves each entry back 15,001 ms so the next confirm comes too
        // late.
        Field f = TBCommand.class.getDeclaredField("prestigeConfirm");
        f.setAccessible(true);
        ((Map<UUID, Long>) f.get(h.plugin().getCommand("tb").getExecutor())).replaceAll((k, v) -> v - 15_001);
        assertTrue(h.run("as Steve tb prestige confirm").contains("Confirmation window expired."));

        // One successful prestige, then level 100 again, so the next attempt is stopped only by
        // the rank cap of 1.
        h.run("as Steve tb prestige", "as Steve tb prestige confirm", "tb give Steve level 100");
        Harness.edit(dir, "config.yml", "max_prestige: 10", "max_prestige: 1");
        out = h.run("tb reload", "as Steve tb prestige", "as Steve tb prestige confirm");
        assertTrue(out.contains("You are already at the maximum prestige rank."), out);
        Harness.edit(dir, "config.yml", "prestige:\n  enabled: true", "prestige:\n  enabled: false");
        out = h.run("tb reload", "as Steve tb prestige", "as Steve tb prestige confirm");
        assertTrue(out.contains("Prestige is disabled."), out);
    }

    @Test
    void purgeBossMarksUnknownTypeAndBadRadius() {
        Harness h = new Harness(dir);
        // Entities 1 to 4 are a boss-tagged mob, a mythic Kraken, a mob named The Kraken Lord and
        // one named Bob.
        h.run("join Steve op", "summon ZOMBIE 3 64 0", "tag 1 tb_world_boss", "summon ZOMBIE 3 64 0", "mythic 2 Kraken",
                "summon ZOMBIE 3 64 0 NATURAL The Kraken Lord", "summon ZOMBIE 3 64 0 NATURAL Bob");
        assertTrue(h.run("as Steve tb purge nonsense 10").contains("Purged 0 mobs"));
        // The three boss-like mobs are removed, and Bob, entity 4, stays.
        assertTrue(h.run("as Steve tb purge bosses 10").contains("Purged 3 mobs"));
        assertTrue(h.server().entityById(4).isValid());
        assertTrue(h.run("as Steve tb purge all x").contains("Radius must be a number."));
        assertTrue(h.run("as Steve tb purge all 501").contains("Radius must be 1-500."));
        // Purging needs a player, so the console is refused.
        assertTrue(h.run("tb purge all 10").contains("[console] Player-only."));
    }
}
