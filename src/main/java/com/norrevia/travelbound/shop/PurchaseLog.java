/*
 * Keeps a purchase list per player in memory, filled from purchases.yml by the constructor; log()
 * changes memory only, and the file catches up on the next save(). Every public method is
 * synchronized on the instance, so logging, queries and saving from different threads do not
 * interleave.
 */
package com.norrevia.travelbound.shop;

import com.norrevia.travelbound.TravelboundPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Per-player record of shop purchases, persisted to purchases.yml in the plugin's data folder.
 */
public final class PurchaseLog {

    /**
     * ts is the wall-clock time in milliseconds taken when log() recorded the purchase, or the
     * value read back from the file.
     */
    public record Entry(String item, int price, long ts) {}

    private final TravelboundPlugin plugin;
    private final File file;
    /** Oldest first per player; insertion order of players is kept in the file. */
    private final Map<UUID, List<Entry>> entries = new LinkedHashMap<>();

    public PurchaseLog(TravelboundPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "purchases.yml");
        load();
    }

    public synchronized void log(Player p, ShopItem item, int price) {
        // Appending at the end keeps each list oldest first, which last() relies on when it walks
        // backwards.
        entries.computeIfAbsent(p.getUniqueId(), k -> new ArrayList<>())
                .add(new Entry(item.id(), price, System.currentTimeMillis()));
    }

    /** Up to n entries, newest first. */
    public synchronized List<Entry> last(UUID uuid, int n) {
        // An unknown player gives an immutable empty list, so the loop below adds nothing and an
        // empty result comes back.
        List<Entry> all = entries.getOrDefault(uuid, List.of());
        List<Entry> out = new ArrayList<>();
        // Walks back from the newest and stops once n are taken; n of zero or less adds nothing.
        // Example: five entries and n=3 give the 5th, 4th and 3rd.
        for (int i = all.size() - 1; i >= 0 && out.size() < n; i--) out.add(all.get(i));
        return out;
    }

    /** Lifetime spend in shards. */
    public synchronized long total(UUID uuid) {
        long sum = 0;
        // Summed in a long so a long history of int prices does not wrap at int range.
        for (Entry e : entries.getOrDefault(uuid, List.of())) sum += e.price();
        return sum;
    }

    private void load() {
        if (!file.exists()) return;
        // Each map is one flat record; appending in file order rebuilds the oldest-first lists,
        // since save() writes them in that order.
        for (Map<?, ?> raw : YamlConfiguration.loadConfiguration(file).getMapList("purchases")) {
            try {
                // A bad player id, or a price or ts that is not a number, throws here and only
                // that record is dropped.
                UUID uuid = UUID.fromString(String.valueOf(raw.get("player")));
                entries.computeIfAbsent(uuid, k -> new ArrayList<>()).add(new Entry(
                        String.valueOf(raw.get("item")),
                        ((Number) raw.get("price")).intValue(),
                        ((Number) raw.get("ts")).longValue()));
            } catch (Exception ignored) { /* skip malformed entry */ }
        }
    }

    /** Rewrites the whole file; an I/O failure is only logged. */
    public synchronized void save() {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            List<Map<String, Object>> list = new ArrayList<>();
            // Flattens the lists into one; players come out in insertion order and each player's
            // entries oldest first.
            for (var e : entries.entrySet()) {
                for (Entry en : e.getValue()) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("player", e.getKey().toString());
                    m.put("item", en.item());
                    m.put("price", en.price());
                    m.put("ts", en.ts());
                    list.add(m);
                }
            }
            YamlConfiguration y = new YamlConfiguration();
            y.set("purchases", list);
            y.save(file);
        } catch (IOException ex) {
            plugin.getLogger().warning("Failed to write purchases.yml: " + ex.getMessage());
        }
    }
}
