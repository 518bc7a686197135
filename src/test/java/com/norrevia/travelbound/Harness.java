package com.norrevia.travelbound;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.bukkit.entity.LivingEntity;

import standin.Console;
import standin.StandinServer;

/** Boots the stand-in server with Travelbound in a folder and drives it through the console's verbs. */
final class Harness {

    private final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    private final Path dir;
    private final boolean worldGuard, mythic;
    private Console console;

    Harness(Path dir) { this(dir, true, true); }

    Harness(Path dir, boolean worldGuard, boolean mythic) {
        this.dir = dir;
        this.worldGuard = worldGuard;
        this.mythic = mythic;
        // Natural champion and plain shard rolls are off, so every run answers the same.
        try (InputStream in = Harness.class.getResourceAsStream("/config.yml")) {
            Path cfg = Files.createDirectories(dir.resolve("plugins/Travelbound")).resolve("config.yml");
            Files.writeString(cfg, new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("spawn_chance: 0.005", "spawn_chance: 0.0").replace("  shard_chance: 0.02", "  shard_chance: 0.0"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        start();
    }

    /** Boots (again) in the same folder, as a server restart does. */
    String start() {
        int from = buf.size();
        console = new Console(dir.toFile(), new PrintStream(buf, true, StandardCharsets.UTF_8), worldGuard, mythic);
        return since(from);
    }

    /** Runs the lines (each followed by one tick) and returns what they printed. */
    String run(String... lines) {
        int from = buf.size();
        for (String l : lines) console.line(l);
        return since(from);
    }

    String stop() {
        int from = buf.size();
        console.stop();
        return since(from);
    }

    /** Replaces each (from, to) pair in a file under plugins/Travelbound/; tb reload then rereads it. */
    static void edit(Path dir, String file, String... pairs) throws IOException {
        Path f = dir.resolve("plugins/Travelbound/" + file);
        String s = Files.readString(f);
        for (int i = 0; i < pairs.length; i += 2) {
            if (!s.contains(pairs[i])) throw new AssertionError("not in " + file + ": " + pairs[i]);
            s = s.replace(pairs[i], pairs[i + 1]);
        }
        Files.writeString(f, s);
    }

    /** Summons a mob (with the SPAWNER reason when none is given, so a test that turns the champion roll on
     * still gets plain mobs) and returns its entity number. */
    int spawn(String args) {
        if (args.split(" ").length == 4) args += " SPAWNER";
        return Integer.parseInt(run("summon " + args).replaceAll("(?s).*\\] entity (\\d+) .*", "$1"));
    }

    LivingEntity mob(int id) { return (LivingEntity) server().entityById(id); }

    /** The player's stored Travelbound XP. */
    long xp(String player) { return plugin().store().get(server().player(player).getUniqueId()).xp(); }

    StandinServer server() { return console.server(); }

    TravelboundPlugin plugin() {
        return (TravelboundPlugin) server().getPluginManager().getPlugin("Travelbound");
    }

    private String since(int from) {
        byte[] all = buf.toByteArray();
        return new String(Arrays.copyOfRange(all, from, all.length), StandardCharsets.UTF_8);
    }
}
