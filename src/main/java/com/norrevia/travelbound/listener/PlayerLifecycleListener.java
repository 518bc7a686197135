/*
 * Reapplies level and prestige effects when a player joins, changes world or respawns. On death it
 * takes a configured share plus a flat amount of stored XP. The death handler writes the new XP at
 * once but parks {oldXp, newXp, lost} in pendingLoss. The respawn task then reports it through
 * onXpChanged and an optional action bar. Quitting saves the store and drops any loss not yet
 * reported.
 */
package com.norrevia.travelbound.listener;

import com.norrevia.travelbound.TravelboundPlugin;
import com.norrevia.travelbound.display.Text;
import com.norrevia.travelbound.store.ProgressionStore;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

/**
 * Re-applies level and prestige effects on join/respawn/world-change, and
 * (optionally) penalizes the player's Travelbound XP on death.
 */
public final class PlayerLifecycleListener implements Listener {

    private final TravelboundPlugin plugin;
    /** Pending XP loss {oldXp, newXp, lost} keyed by player UUID — reported after respawn. */
    private final Map<UUID, long[]> pendingLoss = new HashMap<>();

    public PlayerLifecycleListener(TravelboundPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player p = event.getPlayer();
        plugin.levelService().applyForPlayer(p);
        plugin.prestige().applyForPlayer(p);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // The whole store is saved on every quit.
        plugin.store().save();
        // The store already holds the reduced XP, so only the unsent report is discarded.
        pendingLoss.remove(event.getPlayer().getUniqueId());
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent event) {
        Player p = event.getPlayer();
        plugin.levelService().applyForPlayer(p);
        plugin.prestige().applyForPlayer(p);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onRespawn(PlayerRespawnEvent event) {
        Player p = event.getPlayer();
        // This runs on the next tick, after the respawn event has been handled; the online check
        // covers a player who left in between.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            if (!p.isOnline()) return;
            plugin.levelService().applyForPlayer(p);
            plugin.prestige().applyForPlayer(p);
            // If a death penalty was queued, report the XP change now.
            long[] pending = pendingLoss.remove(p.getUniqueId());
            if (pending != null) {
                plugin.levelService().onXpChanged(p, pending[0], pending[1]);
                if (plugin.config().deathAnnounce()) {
                    // A loss percentage of 0.1 shows as "-10%"; the flat part is not reflected in
                    // the percentage.
                    int pctI = (int) Math.round(plugin.config().deathXpLossPct() * 100.0);
                    p.sendActionBar(Text.parse("&cYou lost &f" + pending[2] + "&c XP &7&o(-" + pctI + "%)"));
                }
            }
        });
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDeath(PlayerDeathEvent event) {
        Player p = event.getEntity();
        if (!plugin.config().isWorldEnabled(p.getWorld())) return;
        if (p.hasPermission("travelbound.bypass.death_loss")) return;

        double pct = plugin.config().deathXpLossPct();
        long flat = plugin.config().deathXpLossFlat();
        // Both penalties at zero or below disable the loss entirely.
        if (pct <= 0 && flat <= 0) return;

        ProgressionStore.Entry e = plugin.store().get(p.getUniqueId());
        // With 1000 XP, a 0.1 percentage and a flat 25, the loss is 100 + 25 = 125. Negative
        // settings count as 0.
        long lost = Math.max(0L, Math.round(e.xp() * pct)) + Math.max(0L, flat);
        if (lost <= 0) return;

        // The result is clamped at 0, so 50 XP with a 125 loss leaves 0.
        long newXp = Math.max(0L, e.xp() - lost);
        plugin.store().setXp(p.getUniqueId(), p.getName(), newXp);
        pendingLoss.put(p.getUniqueId(), new long[]{e.xp(), newXp, lost});
    }
}
