/*
 * Runs a repeating action-bar refresh that starts one second after start(). Each run builds a
 * HudSnapshot for every online player in an enabled world, fills the configured format, parses it
 * into a Component and sends it.
 */
package com.norrevia.travelbound.display;

import com.norrevia.travelbound.TravelboundPlugin;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/** Repeating task that updates each player's action bar. */
public final class HudTask {

    private final TravelboundPlugin plugin;
    private BukkitTask task;

    public HudTask(TravelboundPlugin plugin) { this.plugin = plugin; }

    public void start() {
        // The refresh interval is never shorter than 2 ticks.
        long ticks = Math.max(2, plugin.config().actionBarUpdateTicks());
        task = new BukkitRunnable() {
            @Override public void run() { tick(); }
        }.runTaskTimer(plugin, 20L, ticks);
    }

    /**
     * Safe to call before start(), since the task is still null then.
     */
    public void stop() { if (task != null) task.cancel(); }

    private void tick() {
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Players in worlds where the plugin is disabled get no action-bar update.
            if (!plugin.config().isWorldEnabled(p.getWorld())) continue;
            HudSnapshot s = HudSnapshot.of(plugin, p);
            String fmt = HudSnapshot.applyPlaceholders(plugin, p, s, plugin.config().actionBarFormat());
            Component msg = Text.parse(fmt);
            p.sendActionBar(msg);
        }
    }
}
