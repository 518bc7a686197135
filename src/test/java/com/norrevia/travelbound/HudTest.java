/*
 * Checks per-player HUD output. The action bar stays off until the config enables it and tb reload
 * rereads it. The boss bar's title, colour, progress source and visibility follow the config and
 * the world the player is in.
 */
package com.norrevia.travelbound;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HudTest {

    @TempDir Path dir;

    @Test
    void actionBarHudRunsOnceEnabledAndReloaded() throws IOException {
        Harness h = new Harness(dir);
        h.run("join Steve", "tb give Steve xp 50");
        // With the action bar still disabled, 30 ticks print nothing for it.
        assertFalse(h.run("tick 30").contains("[Steve actionbar]"));
        Harness.edit(dir, "config.yml", "actionbar_enabled: false", "actionbar_enabled: true");
        String out = h.run("tb reload", "tick 30");
        assertTrue(out.contains("[Steve actionbar] Lv 1 [▰▰▰▰▰▱▱▱▱▱] 50/100   ❤ 20/20   ❈ 0   Starter Valley"), out);
    }

    @Test
    void bossBarShowsTitleColourAndProgressAndHidesWhenDisabled() throws IOException {
        Harness h = new Harness(dir);
        String out = h.run("join Steve", "tb give Steve xp 50", "tick 25");
        // Progress 0.50 is 50 of the 100 XP that level 1 needs, and PURPLE is the configured
        // colour.
        assertTrue(out.contains("[Steve bossbar] show Lv 1 [▰▰▰▰▰▱▱▱▱▱] 50/100   ❤ 20/20   ❈ 0   (Starter Valley) 0.50 PURPLE"), out);

        Harness.edit(dir, "config.yml", "bossbar_color: PURPLE", "bossbar_color: RED");
        Harness.edit(dir, "config.yml", "bossbar_progress_source: xp", "bossbar_progress_source: tier");
        out = h.run("tb reload", "tp Steve 3000 64 0", "tick 25");
        assertTrue(out.contains("(Starter Valley) 0.08 RED"), out); // tier 2 of 25

        out = h.run("world nether", "tp Steve 0 64 0 nether", "tick 5");
        // Under the default whitelist the nether is inactive, so the bar is hidden there.
        assertTrue(out.contains("[Steve bossbar] hide"), out);

        assertTrue(h.run("tp Steve 0 64 0 world", "tick 5").contains("[Steve bossbar] show"));
        Harness.edit(dir, "config.yml", "bossbar_enabled: true", "bossbar_enabled: false");
        out = h.run("tb reload", "tick 25");
        // After disabling and reloading, 25 ticks hide the bar and never show it again.
        assertTrue(out.contains("[Steve bossbar] hide") && !out.contains("show"), out);
    }
}
