package com.norrevia.travelbound.shop;

import com.norrevia.travelbound.TravelboundPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Demand-driven price multiplier per item id. Buying raises demand, selling lowers it, and demand
 * shrinks towards zero by decay_rate every decay_hours. Demand is stored with the time it was last
 * worked out, so the decay carries on across restarts. Persisted to pricing.yml.
 */
public final class DynamicPricing {

    private record Demand(double value, long ts) {}

    private static final double HOUR_MS = 3_600_000.0;

    private final TravelboundPlugin plugin;
    private final File file;
    private final Map<String, Demand> demand = new LinkedHashMap<>();

    // Set by ShopManager from _settings.yml on every shop load.
    private boolean enabled;
    private double sensitivity, minMultiplier, maxMultiplier, decayRate;
    private long decayHours;

    public DynamicPricing(TravelboundPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "pricing.yml");
        load();
    }

    public synchronized void configure(boolean enabled, double sensitivity, double minMultiplier,
                                       double maxMultiplier, long decayHours, double decayRate) {
        this.enabled = enabled;
        this.sensitivity = sensitivity;
        this.minMultiplier = minMultiplier;
        this.maxMultiplier = maxMultiplier;
        this.decayHours = Math.max(1L, decayHours);
        this.decayRate = Math.max(0, Math.min(1, decayRate));
    }

    public synchronized void onBuy(String id, int n) { add(id, n); }
    public synchronized void onSell(String id, int n) { add(id, -n); }

    /** Current price; the plain price when dynamic pricing is off. */
    public synchronized int buyPrice(ShopItem item) {
        if (!enabled) return item.price();
        double mult = Math.max(minMultiplier, Math.min(maxMultiplier, 1 + sensitivity * current(item.id())));
        return Math.max(1, (int) Math.round(item.price() * mult));
    }

    public int sellPrice(ShopItem item, double sellback) {
        return (int) Math.floor(buyPrice(item) * sellback);
    }

    private void add(String id, int n) {
        demand.put(id, new Demand(current(id) + n, System.currentTimeMillis()));
    }

    /** Demand decayed up to now. The exponent is fractional, so decaying in steps equals decaying at once. */
    private double current(String id) {
        Demand d = demand.get(id);
        if (d == null) return 0;
        double periods = Math.max(0, System.currentTimeMillis() - d.ts()) / (decayHours * HOUR_MS);
        return d.value() * Math.pow(1 - decayRate, periods);
    }

    private void load() {
        if (!file.exists()) return;
        for (Map<?, ?> raw : YamlConfiguration.loadConfiguration(file).getMapList("items")) {
            try {
                demand.put(String.valueOf(raw.get("id")), new Demand(
                        ((Number) raw.get("demand")).doubleValue(), ((Number) raw.get("ts")).longValue()));
            } catch (Exception ignored) { /* skip malformed entry */ }
        }
    }

    /** Writes the raw demand and its time, so the decay since is worked out on the next load. */
    public synchronized void save() {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            List<Map<String, Object>> list = new ArrayList<>();
            for (var e : demand.entrySet()) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", e.getKey());
                m.put("demand", e.getValue().value());
                m.put("ts", e.getValue().ts());
                list.add(m);
            }
            YamlConfiguration y = new YamlConfiguration();
            y.set("items", list);
            y.save(file);
        } catch (IOException ex) {
            plugin.getLogger().warning("Failed to write pricing.yml: " + ex.getMessage());
        }
    }
}
