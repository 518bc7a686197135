/*
 * Handles player input for the shop menus, telling them apart by the holder of the view's top
 * inventory. In the main, category and confirmation menus every click is cancelled and then turned
 * into navigation or a purchase, and a freshly built menu is reopened afterwards so the prices,
 * stock and shard balance shown stay current. The sell menu works differently: its first 27 slots
 * accept items freely, only its button row is locked, and closing it hands back what was left
 * there. Purchases go through the shop manager, and each listed failure result becomes an
 * action-bar message.
 */
package com.norrevia.travelbound.shop;

import com.norrevia.travelbound.TravelboundPlugin;
import com.norrevia.travelbound.display.Text;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public final class ShopListener implements Listener {

    private final TravelboundPlugin plugin;

    public ShopListener(TravelboundPlugin plugin) { this.plugin = plugin; }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        InventoryHolder holder = top.getHolder();
        // the sell GUI allows free placement in its slot area; route it separately
        if (holder instanceof ShopSellGui.SellHolder sh) {
            handleSellClick(event, sh, top);
            return;
        }
        boolean ours = holder instanceof ShopGuiBuilder.MainHolder
                || holder instanceof ShopGuiBuilder.CategoryHolder
                || holder instanceof ShopGuiBuilder.ConfirmHolder;
        if (!ours) return;
        // Cancelled before any other check, including clicks in the player's own inventory while a
        // shop menu is open, so items cannot be taken out of or shift-clicked into the menu.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        ItemStack clicked = event.getCurrentItem();
        // Clicks on empty slots do nothing, which also covers empty grid slots on a category page.
        if (clicked == null || clicked.getType() == Material.AIR) return;

        if (holder instanceof ShopGuiBuilder.MainHolder) {
            for (ShopCategory cat : plugin.shop().categories().values()) {
                // Raw slots number the top inventory first, so a main-menu slot index compares
                // directly with the raw slot.
                if (cat.slot() == event.getRawSlot()) {
                    plugin.shopGui().openCategory(player, cat, 0);
                    player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1f, 1.2f);
                    return;
                }
            }
        } else if (holder instanceof ShopGuiBuilder.CategoryHolder ch) {
            ShopCategory cat = plugin.shop().category(ch.categoryId);
            // The category may have been removed since the menu opened; the menu is then closed.
            if (cat == null) { player.closeInventory(); return; }
            int slot = event.getRawSlot();
            if (slot == 49) { plugin.shopGui().openMain(player); return; }
            // Clamped to 0, so a click on the border pane at slot 48 on the first page reopens
            // page 0.
            if (slot == 48) { plugin.shopGui().openCategory(player, cat, Math.max(0, ch.page - 1)); return; }
            if (slot == 50) {
                // only page forward when a next page exists (slot 50 is a border pane otherwise)
                if ((ch.page + 1) * ShopGuiBuilder.ITEMS_PER_PAGE < cat.items().size()) {
                    plugin.shopGui().openCategory(player, cat, ch.page + 1);
                }
                return;
            }
            int idx = slotToIndex(slot, ch.page);
            if (idx >= 0 && idx < cat.items().size()) {
                ShopItem item = cat.items().get(idx);
                int effective = plugin.pricing().buyPrice(item);
                // Prices at or above the configured threshold go through the confirmation menu;
                // cheaper items are bought on this click.
                if (effective >= plugin.shop().settings().confirmThreshold()) {
                    plugin.shopGui().openConfirm(player, cat, idx);
                } else {
                    attempt(player, cat, idx);
                    // A stock purchase replaces the category, so the refresh reads it again.
                    plugin.shopGui().openCategory(player, plugin.shop().category(cat.id()), ch.page);
                }
            }
        } else if (holder instanceof ShopGuiBuilder.ConfirmHolder cf) {
            ShopCategory cat = plugin.shop().category(cf.categoryId);
            if (cat == null) { player.closeInventory(); return; }
            int slot = event.getRawSlot();
            if (slot == 11) {
                attempt(player, cat, cf.itemIndex);
                // Returns to the page holding the item; for example, index 36 / 28 gives page 1.
                plugin.shopGui().openCategory(player, plugin.shop().category(cat.id()), cf.itemIndex / ShopGuiBuilder.ITEMS_PER_PAGE);
            } else if (slot == 15) {
                plugin.shopGui().openCategory(player, cat, cf.itemIndex / ShopGuiBuilder.ITEMS_PER_PAGE);
            }
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        // A drag is cancelled if any of its slots lies in the top inventory; drags wholly inside
        // the player's inventory go ahead.
        Inventory top = event.getView().getTopInventory();
        InventoryHolder holder = top.getHolder();
        boolean ours = holder instanceof ShopGuiBuilder.MainHolder
                || holder instanceof ShopGuiBuilder.CategoryHolder
                || holder instanceof ShopGuiBuilder.ConfirmHolder;
        if (ours) {
            for (int raw : event.getRawSlots()) {
                if (raw < top.getSize()) {
                    event.setCancelled(true);
                    return;
                }
            }
            return;
        }
        // sell GUI: allow drags within the slot area, block dragging into the button row
        if (holder instanceof ShopSellGui.SellHolder) {
            for (int raw : event.getRawSlots()) {
                // The upper bound keeps drags into the player's inventory allowed, because its raw
                // slots start at the menu's size.
                if (raw >= 27 && raw < top.getSize()) {
                    event.setCancelled(true);
                    return;
                }
            }
        }
    }

    // Closing the sell GUI hands placed items back to the player.
    @EventHandler
    public void onClose(InventoryCloseEvent event) {
        Inventory top = event.getView().getTopInventory();
        if (!(top.getHolder() instanceof ShopSellGui.SellHolder)) return;
        if (!(event.getPlayer() instanceof Player player)) return;
        // Runs on the next tick instead of inside the close event; top is captured so the items
        // come from the sell menu that was just closed.
        Bukkit.getScheduler().runTask(plugin, () -> plugin.shopSellGui().returnAll(player, top));
    }

    private void handleSellClick(InventoryClickEvent event, ShopSellGui.SellHolder sh, Inventory top) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        int raw = event.getRawSlot();
        int topSize = top.getSize();
        // click in the button row?
        if (raw < 27 || raw >= topSize) {
            // sell slot area, player's own inventory or outside: allow, then refresh the buttons
            Bukkit.getScheduler().runTask(plugin, () -> plugin.shopSellGui().refreshButtons(player, top));
            return;
        }
        // Button-row clicks are cancelled so the buttons cannot be picked up or moved.
        event.setCancelled(true);
        if (raw == ShopSellGui.confirmSlot()) {
            // sellAll returns the shard total paid; 0 gives the failure sound and message.
            int refund = plugin.shopSellGui().sellAll(player, top);
            if (refund > 0) {
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.2f);
                player.sendActionBar(Text.parse("&aSold for &e" + refund + " &ashards"));
            } else {
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
                player.sendActionBar(Text.parse("&cNothing sellable in the slots"));
            }
            plugin.shopSellGui().refreshButtons(player, top);
        } else if (raw == ShopSellGui.cancelSlot()) {
            player.closeInventory(); // onClose returns the placed items
        }
        // any other slot in the button row: ignore
    }

    /** Maps a raw slot on the category page to a global item index (28-slot page). */
    private int slotToIndex(int slot, int page) {
        // For example, slot 20 on page 1 is row 2, column 2, giving 28 + 7 + 1 = 36. Border
        // columns 0 and 8, rows 0 and 5, and player-inventory raw slots (54 and up, row 6 or more)
        // give -1.
        int row = slot / 9;
        int col = slot % 9;
        if (row < 1 || row > 4 || col < 1 || col > 7) return -1;
        return page * ShopGuiBuilder.ITEMS_PER_PAGE + (row - 1) * 7 + (col - 1);
    }

    /**
     * Reports one purchase result to the player; results without a case fall to default and send
     * nothing.
     */
    private void attempt(Player player, ShopCategory cat, int idx) {
        ShopManager.PurchaseResult result = plugin.shop().purchase(player, cat, idx);
        switch (result) {
            case NOT_ENOUGH -> {
                player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1f, 1f);
                // The missing count is worked out again from the current price and balance, not
                // taken from the result.
                int need = plugin.pricing().buyPrice(cat.items().get(idx)) - plugin.shop().countShards(player);
                player.sendActionBar(Text.parse("&cNot enough shards (" + need + " missing)"));
            }
            case FULL_INV -> player.sendActionBar(Text.parse("&cInventory full"));
            case CREATIVE_DENIED -> player.sendActionBar(Text.parse("&cShop disabled in creative mode"));
            case NO_STOCK -> player.sendActionBar(Text.parse("&cOut of stock"));
            case DISABLED -> player.sendActionBar(Text.parse("&cThe market is closed."));
            default -> { }
        }
    }
}
