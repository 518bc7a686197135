/*
 * Boots, stops and restarts the plugin in one folder. It checks that default files are written,
 * that player data survives a restart, and that help prints for every form of the bare command.
 */
package com.norrevia.travelbound;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LifecycleTest {

    @TempDir Path dir;

    @Test
    void enableWritesDefaultsAndDisableSavesDataReadBackOnRestart() throws IOException {
        Harness h = new Harness(dir);
        Path data = dir.resolve("plugins/Travelbound");
        assertTrue(Files.exists(data.resolve("shops/blacksmith.yml")));
        h.run("join Steve op", "tb give Steve xp 150");
        h.stop();
        assertTrue(Files.exists(data.resolve("data.yml")));
        // Deleting the config proves that the restart writes it again from defaults.
        Files.delete(data.resolve("config.yml"));

        String boot = h.start();
        assertTrue(Files.exists(data.resolve("config.yml")));
        assertTrue(boot.contains("Travelbound enabled. World mode=whitelist. MythicMobs hook=ACTIVE."), boot);
        // 150 XP reads back as level 2 with 50 left over, since level 1 takes 100.
        assertTrue(h.run("tb level Steve").contains("Level 2 - 50/121 XP to next level."));
    }

    @Test
    void helpForNoArgumentUnknownSubcommandAndHelp() {
        Harness h = new Harness(dir);
        for (String cmd : new String[] {"tb", "tb nonsense", "tb help"}) {
            assertTrue(h.run(cmd).contains("/tb shop log <p>"), cmd);
        }
    }
}
