/*
 * Keeps per-player progression records in a map guarded by the instance lock. The records are
 * loaded from one YAML file at construction, and the whole map is written back on save or close.
 * Every mutator reads the current record through get, builds a replacement immutable record and
 * sets the dirty flag, so the next save rewrites the file. top ranks a copy of the records by
 * prestige, then XP.
 */
package com.norrevia.travelbound.store;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Single-file YAML persistence for XP, kills, shards and prestige.
 */
public final class ProgressionStore {

    /**
     * Immutable snapshot of one player; name stays null until some call supplies one.
     */
    public record Entry(UUID uuid, String name, long xp, long kills, long shards, int prestige) {}

    private final Map<UUID, Entry> data = new HashMap<>();
    private final File file;
    private final Logger logger;

    /**
     * Cleared only after a successful write, so a failed save leaves it set and the next save
     * tries again.
     */
    private volatile boolean dirty = false;

    public ProgressionStore(File file, Logger logger) {
        this.file = file;
        this.logger = logger;
        load();
    }

    private synchronized void load() {
        data.clear();
        if (!file.exists()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection root = yaml.getConfigurationSection("players");
        // A file without a players section yields an empty store rather than an error.
        if (root == null) return;
        for (String key : root.getKeys(false)) {
            UUID uuid;
            try {
                // A key that is not a UUID is logged and skipped, and the remaining players still
                // load.
                uuid = UUID.fromString(key);
            } catch (IllegalArgumentException ex) {
                logger.warning("Skipping bad UUID in data.yml: " + key);
                continue;
            }
            ConfigurationSection s = root.getConfigurationSection(key);
            if (s == null) continue;
            // Missing numeric fields default to zero, while a missing name comes back as null.
            Entry e = new Entry(uuid,
                    s.getString("name"),
                    s.getLong("xp", 0L),
                    s.getLong("kills", 0L),
                    s.getLong("shards", 0L),
                    s.getInt("prestige", 0));
            data.put(uuid, e);
        }
    }

    public synchronized void save() {
        // Skips work when nothing changed, but a missing file is always written, so the first save
        // creates it even with no players.
        if (!dirty && file.exists()) return;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            YamlConfiguration yaml = new YamlConfiguration();
            yaml.set("version", 2);
            for (var e : data.entrySet()) {
                String base = "players." + e.getKey() + ".";
                Entry v = e.getValue();
                yaml.set(base + "name", v.name());
                yaml.set(base + "xp", v.xp());
                yaml.set(base + "kills", v.kills());
                yaml.set(base + "shards", v.shards());
                yaml.set(base + "prestige", v.prestige());
            }
            // On IOException the dirty flag stays true, so the change is not lost from the next
            // attempt.
            yaml.save(file);
            dirty = false;
        } catch (IOException ex) {
            logger.warning("Failed to save Travelbound data.yml: " + ex.getMessage());
        }
    }

    private void markDirty() {
        dirty = true;
    }

    public synchronized Entry get(UUID uuid) {
        Entry e = data.get(uuid);
        // An unknown player gets a fresh zero record that is not stored, so reading never adds
        // entries.
        return e != null ? e : new Entry(uuid, null, 0L, 0L, 0L, 0);
    }

    public synchronized void addKill(UUID uuid, String name, long xpDelta, long shardDelta) {
        Entry cur = get(uuid);
        // Negative deltas are clamped, so XP 100 with xpDelta -5 stays 100, while kills always
        // rise by one.
        data.put(uuid, new Entry(
                uuid,
                nameOr(name, cur.name()),
                cur.xp() + Math.max(0L, xpDelta),
                cur.kills() + 1L,
                cur.shards() + Math.max(0L, shardDelta),
                cur.prestige()));
        markDirty();
    }

    public synchronized void addXp(UUID uuid, String name, long xpDelta) {
        Entry cur = get(uuid);
        data.put(uuid, new Entry(
                uuid,
                nameOr(name, cur.name()),
                cur.xp() + xpDelta,
                cur.kills(),
                cur.shards(),
                cur.prestige()));
        markDirty();
    }

    public synchronized void addShards(UUID uuid, String name, long shardDelta) {
        Entry cur = get(uuid);
        data.put(uuid, new Entry(
                uuid,
                nameOr(name, cur.name()),
                cur.xp(),
                cur.kills(),
                cur.shards() + Math.max(0L, shardDelta),
                cur.prestige()));
        markDirty();
    }

    public synchronized void setXp(UUID uuid, String name, long absoluteXp) {
        Entry cur = get(uuid);
        data.put(uuid, new Entry(
                uuid,
                nameOr(name, cur.name()),
                Math.max(0L, absoluteXp),
                cur.kills(),
                cur.shards(),
                cur.prestige()));
        markDirty();
    }

    /** Prestige wipes the stored XP, increments prestige, preserves kills and shard balance. */
    public synchronized void prestigeReset(UUID uuid, String name) {
        Entry cur = get(uuid);
        data.put(uuid, new Entry(
                uuid,
                nameOr(name, cur.name()),
                0L,
                cur.kills(),
                cur.shards(),
                cur.prestige() + 1));
        markDirty();
    }

    public synchronized List<Entry> top(int limit) {
        List<Entry> all = new ArrayList<>(data.values());
        // Orders by highest prestige, then highest XP within equal prestige.
        all.sort(Comparator.comparingInt(Entry::prestige).reversed()
                .thenComparing(Comparator.comparingLong(Entry::xp).reversed()));
        // With limit 3 and five entries, the first three are returned as a separate list.
        if (all.size() > limit) return new ArrayList<>(all.subList(0, limit));
        return all;
    }

    public synchronized void close() {
        save();
    }

    private static String nameOr(String fresh, String old) {
        // A null name keeps the stored one, so calls without a name never erase it.
        return fresh != null ? fresh : old;
    }
}
