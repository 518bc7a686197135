package com.norrevia.travelbound.display;

import com.norrevia.travelbound.TravelboundPlugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/** Repeating task that keeps one boss bar per player showing level and precinct. */
public final class TierBossBar {

    private final TravelboundPlugin plugin;
    private final Map<UUID, BossBar> bars = new HashMap<>();
    private BukkitTask task;

    public TierBossBar(TravelboundPlugin plugin) { this.plugin = plugin; }

    public void start() {
        long ticks = Math.max(2, plugin.config().bossBarUpdateTicks());
        task = new BukkitRunnable() {
            @Override public void run() { tick(); }
        }.runTaskTimer(plugin, 20L, ticks);
    }

    /** Does nothing if start() was never called; bars are hidden so a reload leaves none behind. */
    public void stop() {
        if (task != null) task.cancel();
        for (Player p : Bukkit.getOnlinePlayers()) hide(p);
        bars.clear();
    }

    private void tick() {
        Set<UUID> online = new HashSet<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            online.add(p.getUniqueId());
            if (!plugin.config().isWorldEnabled(p.getWorld())) { hide(p); continue; }
            HudSnapshot s = HudSnapshot.of(plugin, p);
            Component title = Text.parse(HudSnapshot.applyPlaceholders(plugin, p, s, plugin.config().bossBarTitle()));
            double ratio = "tier".equals(plugin.config().bossBarProgressSource())
                    ? (double) s.tier / Math.max(1, plugin.config().maxTier())
                    : (double) s.xpInLevel / Math.max(1, s.xpToNext);
            float progress = (float) Math.min(1.0, Math.max(0.0, ratio));
            BossBar bar = bars.get(p.getUniqueId());
            if (bar == null) {
                bar = BossBar.bossBar(title, progress, plugin.config().bossBarColor(), BossBar.Overlay.PROGRESS);
                bars.put(p.getUniqueId(), bar);
                p.showBossBar(bar);
            } else {
                // Adventure only notifies viewers of values that actually changed.
                bar.name(title).progress(progress).color(plugin.config().bossBarColor());
            }
        }
        // A player who quit stops viewing the bar, so a rejoin must get a fresh one shown.
        bars.keySet().retainAll(online);
    }

    private void hide(Player p) {
        BossBar bar = bars.remove(p.getUniqueId());
        if (bar != null) p.hideBossBar(bar);
    }
}
