/*
 * Sends player clicks on tagged shop NPCs to the shop GUI and cancels all damage to those NPCs.
 * The shop id comes from the entity's persistent tag through NpcManager, and each world load
 * triggers reindexing of entities that already carry the tag.
 */
package com.norrevia.travelbound.shop.npc;

import com.norrevia.travelbound.TravelboundPlugin;
import com.norrevia.travelbound.display.Text;
import com.norrevia.travelbound.shop.ShopCategory;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.world.WorldLoadEvent;

/**
 * Click, damage and world-load listener for shop NPCs.
 */
public final class NpcListener implements Listener {

    private final TravelboundPlugin plugin;

    public NpcListener(TravelboundPlugin plugin) { this.plugin = plugin; }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteract(PlayerInteractEntityEvent e) {
        if (!(e.getRightClicked() instanceof LivingEntity le)) return;
        String shopId = plugin.npcs().shopIdFor(le);
        // Entities without the tag fall through untouched, so other click handling still runs.
        if (shopId == null) return;

        // The event is cancelled before any check, so even a refused click never triggers the
        // entity's own interaction, such as a villager's trade screen.
        e.setCancelled(true);
        Player p = e.getPlayer();

        if (!plugin.shop().isEnabled()) {
            p.sendActionBar(Text.parse("&cThe market is closed."));
            return;
        }
        if (!p.hasPermission("travelbound.shop.use")) {
            p.sendActionBar(Text.parse("&cNo permission."));
            return;
        }
        ShopCategory cat = plugin.shop().category(shopId);
        // The tag can name a category that is no longer configured; the player gets a message
        // instead of the GUI opening.
        if (cat == null) {
            p.sendActionBar(Text.parse("&cThis NPC's shop &f" + shopId + " &cis no longer configured."));
            return;
        }
        plugin.shopGui().openCategory(p, cat, 0);
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDamage(EntityDamageEvent e) {
        if (!(e.getEntity() instanceof LivingEntity le)) return;
        if (plugin.npcs().shopIdFor(le) == null) return;
        // Every damage cause is cancelled for tagged entities, on top of the invulnerable flag set
        // when they spawn.
        e.setCancelled(true);
    }

    @EventHandler
    public void onWorldLoad(WorldLoadEvent e) {
        // Track any shop NPCs in the just-loaded world that aren't recorded yet.
        plugin.npcs().reindexWorld(e.getWorld());
    }
}
