/*
 * Awards Travelbound XP when a player completes an advancement, once it passes the config, world,
 * recipe and display checks. The reward is the configured base amount, plus a bonus when the
 * advancement has a challenge frame. Stored XP is read before the grant, so the level service
 * receives both the before and after values. An optional action-bar message names the advancement
 * by its plain title.
 */
package com.norrevia.travelbound.listener;

import com.norrevia.travelbound.TravelboundPlugin;
import com.norrevia.travelbound.config.ConfigManager;
import com.norrevia.travelbound.display.Text;

import io.papermc.paper.advancement.AdvancementDisplay;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.advancement.Advancement;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;

/** Converts vanilla Paper advancement grants into Travelbound XP (toggleable). */
public final class AdvancementListener implements Listener {

    private final TravelboundPlugin plugin;

    public AdvancementListener(TravelboundPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onAdvancement(PlayerAdvancementDoneEvent event) {
        ConfigManager cfg = plugin.config();
        if (!cfg.advancementsEnabled()) return;
        Player p = event.getPlayer();
        if (!cfg.isWorldEnabled(p.getWorld())) return;

        Advancement adv = event.getAdvancement();
        String key = adv.getKey().toString();
        // Recipe unlocks are granted as advancements under the minecraft:recipes/ namespace, so
        // with this option on they never pay out.
        if (cfg.advancementSkipRecipes() && key.startsWith("minecraft:recipes/")) return;

        AdvancementDisplay display = null;
        try { display = adv.getDisplay(); } catch (Throwable t) { /* some advancements lack display */ }
        if (display == null) return;  // only reward displayed advancements

        long xp = cfg.advancementXp();
        boolean challenge = false;
        try { challenge = display.frame() == AdvancementDisplay.Frame.CHALLENGE; } catch (Throwable ignored) {}
        if (challenge) xp += cfg.advancementChallengeBonus();
        // A total of zero or less grants nothing and sends no message, for example a base of 0 on
        // a non-challenge advancement.
        if (xp <= 0) return;

        // This is read before addXp, so onXpChanged gets the pre-grant value: 120 becomes 170 for
        // a 50 XP grant.
        long oldXp = plugin.store().get(p.getUniqueId()).xp();
        plugin.store().addXp(p.getUniqueId(), p.getName(), xp);
        plugin.levelService().onXpChanged(p, oldXp, oldXp + xp);
        if (cfg.advancementAnnounce()) {
            String niceTitle;
            // If the title cannot be read, the namespaced key string is shown instead.
            try { niceTitle = plain(display.title()); } catch (Throwable t) { niceTitle = key; }
            Component msg = Text.parse("&dAdvancement! &7+&f" + xp + " &7XP &8(&f" + niceTitle + "&8)");
            p.sendActionBar(msg);
        }
    }

    private static String plain(Component c) {
        return PlainTextComponentSerializer.plainText().serialize(c);
    }
}
