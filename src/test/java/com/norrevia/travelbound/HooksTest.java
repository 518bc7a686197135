/*
 * Checks the WorldGuard and MythicMobs hooks end to end. Each test boots a Harness in a temporary
 * folder, leaving either plugin out through the constructor flags, then draws regions, summons
 * mobs and kills them with console verbs. Flags and mythic marks are judged by their effect: a
 * mob's max health, or the XP a kill adds to Steve's stored total.
 */
package com.norrevia.travelbound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrevia.travelbound.hook.MythicMobsHook;
import com.norrevia.travelbound.hook.WorldGuardHook;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.flags.StateFlag;

import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HooksTest {

    /**
     * The five region flag names the plugin is expected to register, each as a StateFlag.
     */
    private static final String[] FLAGS = {"tb-scaling", "tb-champions", "tb-trial-elite", "tb-xp", "tb-bosses"};

    @TempDir Path dir;
    private Harness h;

    @Test
    void worldGuardFlagsRegisteredAtLoadAndRegionDenyBlocks() {
        h = new Harness(dir);
        for (String f : FLAGS) assertTrue(WorldGuard.getInstance().getFlagRegistry().get(f) instanceof StateFlag, f);
        // The region holds x 3000, z 0, so a mob there keeps vanilla 20 health, while one at x
        // -3000, the same distance out but outside the region, is scaled to 24.
        h.run("region safe world 2900 -100 3100 100 tb-scaling deny");
        assertEquals(20.0, maxHp(h.spawn("ZOMBIE 3000 64 0")), 1e-9);
        assertEquals(24.0, maxHp(h.spawn("ZOMBIE -3000 64 0")), 1e-9);
    }

    @Test
    void regionDenyOfEachGameplayFlag() throws Exception {
        h = new Harness(dir);
        // With the champion roll certain, a NATURAL spawn becomes a champion unless a region
        // denies it: 84 at z -3000 against 24 at x -3000.
        config("spawn_chance: 0.0", "spawn_chance: 1.0");
        h.run("join Steve", "region a world -3100 -100 -2900 100 tb-champions deny",
                "region b world -100 3900 100 4100 tb-trial-elite deny", "region c world 4900 -100 5100 100 tb-xp deny",
                "region d world 6900 -100 7100 100 tb-bosses deny");
        assertEquals(24.0, maxHp(h.spawn("ZOMBIE -3000 64 0 NATURAL")), 1e-9);
        assertEquals(84.0, maxHp(h.spawn("ZOMBIE 0 64 -3000 NATURAL")), 1e-9);
        // Inside the tb-trial-elite deny, a TRIAL_SPAWNER mob gets only plain scaling for its
        // distance.
        assertEquals(26.0, maxHp(h.spawn("ZOMBIE 0 64 4000 TRIAL_SPAWNER")), 1e-9);
        // The XP deny zeroes the reward, while inside the bosses deny a Kraken kill still pays 14.
        assertEquals(0, xpFromKill("ZOMBIE 5000 64 0 SPAWNER", null));
        assertEquals(14, xpFromKill("ZOMBIE 7000 64 0 SPAWNER", "Kraken"));
    }

    @Test
    void withoutWorldGuardEveryCheckPasses() {
        h = new Harness(dir, false, true);
        WorldGuardHook wg = h.plugin().worldGuard();
        Location far = new Location(h.server().getWorld("world"), 3000, 64, 0);
        // With WorldGuard absent, both checks pass for every flag, with or without a player (here
        // null).
        for (String f : FLAGS) assertTrue(wg.isAllowed(far, f) && wg.isAllowedFor(null, far, f), f);
        assertTrue(h.run("region safe world 2900 -100 3100 100 tb-scaling deny").contains("WorldGuard is not loaded"));
        h.run("join Steve");
        // With no regions to consult, a kill at x 3000 pays the same 3 XP a plain zombie gives
        // there.
        assertEquals(3, xpFromKill("ZOMBIE 3000 64 0", null));
    }

    @Test
    void mythicMobsHookDetectsMarkedMobsAndInternalName() {
        h = new Harness(dir);
        int named = h.spawn("ZOMBIE 0 64 0"), tagged = h.spawn("ZOMBIE 0 64 0"), plain = h.spawn("ZOMBIE 0 64 0");
        h.run("mythic " + named + " Goblin", "tag " + tagged + " mythicmob_spawned");
        MythicMobsHook mm = h.plugin().mythic();
        // The console's mythic verb and the bare mythicmob_spawned tag both mark a mob as mythic,
        // but only the verb gives it an internal name.
        assertTrue(mm.isMythicMob(h.mob(named)) && mm.isMythicMob(h.mob(tagged)) && !mm.isMythicMob(h.mob(plain)));
        assertEquals("Goblin", mm.getMythicMobId(h.mob(named)));
        assertEquals(null, mm.getMythicMobId(h.mob(tagged)));
    }

    @Test
    void withoutMythicMobsNoMobIsMythic() {
        h = new Harness(dir, true, false);
        h.run("join Steve");
        int id = h.spawn("ZOMBIE 3000 64 0");
        assertTrue(h.run("mythic " + id + " Kraken").contains("MythicMobs is not loaded"));
        h.run("tag " + id + " mythicmob_spawned", "tag " + id + " tb_world_boss");
        // Neither tag counts while MythicMobs is absent, so the kill pays the plain 3 XP.
        assertFalse(h.plugin().mythic().isMythicMob(h.mob(id)));
        h.run("kill " + id + " Steve");
        assertEquals(3, h.xp("Steve"));
    }

    private void config(String from, String to) throws Exception {
        Harness.edit(dir, "config.yml", from, to);
        h.run("tb reload");
    }

    /**
     * Needs Steve joined; returns only the XP this one kill added, optionally after marking the
     * mob as the named mythic mob.
     */
    private long xpFromKill(String summon, String mythic) {
        int id = h.spawn(summon);
        if (mythic != null) h.run("mythic " + id + " " + mythic);
        long before = h.xp("Steve");
        h.run("kill " + id + " Steve");
        return h.xp("Steve") - before;
    }


    private double maxHp(int id) { return h.mob(id).getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue(); }
}
