/*
 * Drives the shard shop through console verbs and direct calls: the market and its categories,
 * buying directly or through a confirm screen, selling, shop NPCs and the pricing model. Shards
 * are minted by the shop and counted back with countShards, so a test can check exactly what a
 * purchase or sale took or paid. Shop and config files are edited on disk and reread with tb
 * reload or tb shop reload. Several tests stop and start the Harness to show that stock, prices
 * and the purchase log persist.
 */
package com.norrevia.travelbound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norrevia.travelbound.shop.DynamicPricing;
import com.norrevia.travelbound.shop.ShopItem;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShopTest {

    @TempDir Path dir;

    private static void shards(Harness h, String name, int n) {
        // Adds n real shards, minted by the shop, to the player's inventory.
        h.server().player(name).getInventory().addItem(h.plugin().shop().mintShard(n));
    }

    private static ShopItem item(Harness h, String cat, int i) {
        // Index i counts the items the loader kept, in file order.
        return h.plugin().shop().category(cat).items().get(i);
    }

    private static void has(String out, String... parts) {
        for (String s : parts) assertTrue(out.contains(s), s + " in:\n" + out);
    }

    @Test
    void shopCommandOpensMarketOrCategoryReloadsAndLogsPurchases() throws IOException {
        Harness h = new Harness(dir);
        h.run("join Steve op");
        shards(h, "Steve", 20);
        // Slot 20 of the market opens Supplies, and each screen is read back with view.
        has(h.run("as Steve tb shop", "view Steve", "click Steve 20", "view Steve"),
                "Shard Market (54 slots)", "24: 1x ANVIL \"Blacksmith\"", "Supplies (54 slots)", "14: 1x GOLDEN_APPLE");
        // Slot 10 of Blacksmith buys an iron sword at once for 12 shards.
        has(h.run("as Steve tb shop blacksmith", "view Steve", "click Steve 10", "as Steve tb shop nope"),
                "Blacksmith (54 slots)", "Purchased IRON_SWORD for 12 shards", "Unknown category nope.");
        has(h.run("tb shop log Steve", "tb shop log Alex"), "Shop log for Steve - lifetime spend: 12 shards",
                "- iron_sword x for 12 shards", "Shop log for Alex - lifetime spend: 0 shards", "No purchases yet.");
        Harness.edit(dir, "shops/blacksmith.yml", "price: 10", "price: 7");
        // tb shop reload closes the open shop, leaving Steve on his own Crafting view, and picks
        // up the price edited in the file.
        has(h.run("as Steve tb shop", "tb shop reload", "view Steve"), "Shop reloaded.", "Crafting");
        assertEquals(7, item(h, "blacksmith", 2).price());
    }

    @Test
    void sellOpensTheSellGuiUnlessSellingIsOffOrTheMarketClosed() throws IOException {
        Harness h = new Harness(dir);
        h.run("join Steve");
        // Sell Items has 45 slots with Sell All at 39; the console gets Player-only.
        has(h.run("as Steve tb sell", "view Steve", "tb sell"), "Sell Items (45 slots)", "39: 1x LIME_WOOL \"Sell All\"",
                "[console] Player-only.");
        Harness.edit(dir, "shops/_settings.yml", "sell_enabled: true", "sell_enabled: false");
        has(h.run("tb reload", "as Steve tb sell"), "Selling is disabled on this server.");
        Harness.edit(dir, "config.yml", "shop:\n  enabled: true", "shop:\n  enabled: false");
        // With the market closed, both tb sell and tb shop are refused.
        has(h.run("tb reload", "as Steve tb sell", "as Steve tb shop"), "[Steve msg] The market is closed.");
    }

    @Test
    void npcCreateListNearestAndRemove() {
        Harness h = new Harness(dir);
        h.run("join Steve op", "join Alex");
        // Steve is op and Alex is not. Remove works only within 5 blocks, so it fails at distance
        // 20 and succeeds once Steve is back at the NPC.
        has(h.run("as Steve tb npc create blacksmith", "as Steve tb npc create nope", "as Alex tb npc list",
                        "as Steve tb npc list", "tp Steve 20 64 0", "as Steve tb npc nearest", "as Steve tb npc remove",
                        "tp Steve 0 64 0", "as Steve tb npc remove", "tb npc list"),
                "Spawned Blacksmith NPC at your location.", "Unknown shop nope. Available: blacksmith, decorations, items",
                "[Alex msg] No permission.", "1. shop=blacksmith world=world at 0,64,0",
                "Nearest NPC: shop=blacksmith distance=20.0 blocks", "No Travelbound NPC within 5 blocks.",
                "Removed NPC (shop blacksmith).", "[console] Travelbound NPCs (0)");
    }

    @Test
    void shopGuiBuysDirectlyAndByConfirmMovesPricesLogsBroadcastsAndKeepsStockAcrossRestart() throws IOException {
        Harness h = new Harness(dir);
        // An entry the loader skips must not shift stock onto the wrong items in the file.
        Harness.edit(dir, "shops/items.yml", "items:\n", "items:\n  - {id: junk, material: NOT_A_THING}\n");
        // The junk entry is skipped, so index 4 of items is still the apple whose stock and price
        // are checked below.
        h.run("tb shop reload", "join Steve", "join Alex");
        shards(h, "Steve", 200);
        // Slot 10 buys bread directly, while 14 opens Confirm Purchase. There, 15 returns to
        // Supplies without buying and 11 confirms, so only one apple is bought.
        has(h.run("as Steve tb shop items", "click Steve 10", "click Steve 14", "view Steve", "click Steve 15",
                        "view Steve", "click Steve 14", "click Steve 11"),
                "Purchased BREAD for 2 shards", "Confirm Purchase (27 slots)", "Supplies (54 slots)",
                "Purchased Traveller's Apple for 30 shards");
        // The page reopened after the purchase shows the stock left.
        assertTrue(h.server().player("Steve").getOpenInventory().getTopInventory().getItem(14).getItemMeta().lore()
                .stream().map(PlainTextComponentSerializer.plainText()::serialize).toList().contains("Stock: 4"));
        // One purchase moved the apple's buy price from 30 to 31.
        assertEquals(31, h.plugin().pricing().buyPrice(item(h, "items", 4)));
        // Keen Blade also goes through a confirm screen, and the purchase is broadcast to Alex;
        // the 152 spent is 2 + 30 + 120.
        has(h.run("as Steve tb shop blacksmith", "click Steve 13", "click Steve 11", "tb shop log Steve"),
                "[Alex msg] Steve bought Keen Blade for 120 shards", "lifetime spend: 152 shards");
        // 200 minted shards less the 152 spent.
        assertEquals(48, h.plugin().shop().countShards(h.server().player("Steve")));
        // The stock left is written back into the shop file itself.
        assertTrue(Files.readString(dir.resolve("plugins/Travelbound/shops/items.yml")).contains("stock: 4"));

        h.stop();
        h.start();
        // After a restart, the stock, the moved price and the log all read back.
        assertEquals(4, item(h, "items", 4).stock());
        assertEquals(31, h.plugin().pricing().buyPrice(item(h, "items", 4)));
        has(h.run("tb shop log Steve"), "lifetime spend: 152 shards");
    }

    @Test
    void guiPagesBackButtonAndSlotsCanNeitherBeTakenNorDragged() throws IOException {
        Harness h = new Harness(dir);
        // Thirty stone items in a new category placed at market slot 30.
        StringBuilder bulk = new StringBuilder("slot: 30\nitems:\n");
        for (int i = 0; i < 30; i++) bulk.append("  - {id: s").append(i).append(", material: STONE}\n");
        Files.writeString(dir.resolve("plugins/Travelbound/shops/bulk.yml"), bulk);
        h.run("tb shop reload", "join Steve", "as Steve tb shop", "click Steve 30");
        // Page one ends at slot 43, with Next page at 50.
        has(h.run("view Steve"), "43: 1x STONE", "50: 1x SPECTRAL_ARROW \"Next page\"");
        String page2 = h.run("click Steve 50", "view Steve");
        // Page two holds the last two items, at 10 and 11, so page one held 28; 48 is the
        // previous-page arrow.
        has(page2, "10: 1x STONE", "11: 1x STONE", "48: 1x SPECTRAL_ARROW");
        assertFalse(page2.contains("12: 1x STONE"));
        has(h.run("click Steve 48", "view Steve"), "43: 1x STONE", "50: 1x SPECTRAL_ARROW");
        // After slot 49 and then slot 0, the market is open again.
        has(h.run("click Steve 49", "click Steve 0", "view Steve"), "Shard Market");
        // No click moved a GUI item into Steve's inventory.
        assertTrue(h.run("inv Steve").isBlank());
        Player steve = h.server().player("Steve");
        // Raw slot 21 lies in the 54-slot top inventory and 60 in Steve's own. A drag touching the
        // top is cancelled, while one within his own inventory is not.
        InventoryDragEvent top = new InventoryDragEvent(steve.getOpenInventory(), Set.of(21, 60));
        InventoryDragEvent own = new InventoryDragEvent(steve.getOpenInventory(), Set.of(60));
        h.server().getPluginManager().callEvent(top);
        h.server().getPluginManager().callEvent(own);
        assertTrue(top.isCancelled());
        assertFalse(own.isCancelled());
    }

    @Test
    void everyFailedPurchaseIsAnswered() throws IOException {
        Harness h = new Harness(dir);
        h.run("join Steve");
        Player steve = h.server().player("Steve");
        // A plain shard renamed in an anvil to the shard's name is no currency.
        ItemStack forged = new ItemStack(Material.AMETHYST_SHARD, 10);
        ItemMeta meta = forged.getItemMeta();
        meta.displayName(Component.text("Travelbound Shard"));
        forged.setItemMeta(meta);
        steve.getInventory().addItem(forged);
        has(h.run("as Steve tb shop items", "click Steve 10"), "Not enough shards (2 missing)");
        shards(h, "Steve", 10);
        steve.setGameMode(GameMode.CREATIVE);
        has(h.run("click Steve 10"), "Shop disabled in creative mode");
        steve.setGameMode(GameMode.SURVIVAL);
        // Filling the inventory with stone leaves no room for the purchase.
        has(h.run("give Steve STONE 2240", "click Steve 10"), "Inventory full");
        Harness.edit(dir, "shops/items.yml", "stock: 5", "stock: 0");
        // With stock 0, the apple's confirm is refused.
        has(h.run("tb shop reload", "as Steve tb shop items", "click Steve 14", "click Steve 11"), "Out of stock");
        Harness.edit(dir, "config.yml", "shop:\n  enabled: true", "shop:\n  enabled: false");
        has(h.run("tb reload", "click Steve 10"), "[Steve actionbar] The market is closed.");
        // Only the 10 real shards remain and no spend was logged, so no failed attempt took
        // anything.
        assertEquals(10, h.plugin().shop().countShards(steve));
        assertEquals(0, h.plugin().shopPurchaseLog().total(steve.getUniqueId()));
    }

    @Test
    void pricingClampsRoundsSellDownDecaysAcrossRestartAndCanBeOff() throws IOException {
        Harness h = new Harness(dir);
        // Raising the sensitivity and lowering the cap let single calls reach the clamp.
        Harness.edit(dir, "shops/_settings.yml", "sensitivity: 0.02", "sensitivity: 1.0");
        Harness.edit(dir, "shops/_settings.yml", "max_multiplier: 3.0", "max_multiplier: 1.5");
        h.run("tb reload");
        DynamicPricing pr = h.plugin().pricing();
        assertEquals(1, pr.sellPrice(item(h, "items", 2), 0.5)); // 3 x 0.5 = 1.5, rounded down
        pr.onBuy("keen_blade", 5);
        pr.onSell("iron_sword", 5);
        assertEquals(180, pr.buyPrice(item(h, "blacksmith", 3))); // 1 + 5 clamped to 1.5
        assertEquals(6, pr.buyPrice(item(h, "blacksmith", 0)));   // 1 - 5 clamped to 0.5
        assertEquals(3, pr.sellPrice(item(h, "blacksmith", 0), 0.5)); // from the moved price, not 12

        h.stop();
        // A demand of 0.4, stamped one day ago, is written while the server is down, so loading
        // applies a day of decay.
        long dayAgo = System.currentTimeMillis() - 24 * 3_600_000L;
        Files.writeString(dir.resolve("plugins/Travelbound/pricing.yml"),
                "items:\n- {id: keen_blade, demand: 0.4, ts: " + dayAgo + "}\n");
        h.start();
        assertEquals(166, h.plugin().pricing().buyPrice(item(h, "blacksmith", 3))); // 120 x (1 + 0.4 x 0.95)
        h.stop();
        // A second restart does not decay it again.
        h.start();
        assertEquals(166, h.plugin().pricing().buyPrice(item(h, "blacksmith", 3)));
        // Turning off the pricing switch in _settings returns the base price of 120.
        Harness.edit(dir, "shops/_settings.yml", "\n  enabled: true", "\n  enabled: false");
        h.run("tb reload");
        assertEquals(120, h.plugin().pricing().buyPrice(item(h, "blacksmith", 3)));
    }

    @Test
    void sellGuiValuesDropAreaPaysMintedShardsKeepsUnknownAndHandsBackOnCancelOrClose() {
        Harness h = new Harness(dir);
        h.run("join Steve", "give Steve IRON_SWORD 2", "give Steve DIRT 5", "give Steve BREAD 3");
        // Slots 45 to 47 lie in Steve's own inventory, and clicking them moves his stacks into the
        // drop area. Sell All at 39 then pays 15 shards and leaves the unpriced dirt in slot 1.
        has(h.run("as Steve tb sell", "click Steve 45", "click Steve 46", "click Steve 47", "click Steve 39", "view Steve"),
                "[Steve actionbar] Sold for 15 shards", "1: 5x DIRT");
        Player steve = h.server().player("Steve");
        assertEquals(15, h.plugin().shop().countShards(steve));
        // Slot 41 hands the unsold dirt back.
        has(h.run("click Steve 41", "inv Steve"), "5x DIRT");
        // The minted shards themselves can be put into the drop area.
        has(h.run("as Steve tb sell", "click Steve 45", "view Steve"), "0: 15x AMETHYST_SHARD");
        assertEquals(0, h.plugin().shop().countShards(steve));
        // Closing the GUI hands the shards in the drop area back.
        h.run("close Steve");
        assertEquals(15, h.plugin().shop().countShards(steve));
    }

    @Test
    void npcInteractOpensItsCategoryAnswersRefusalsTakesNoDamageAndLoadedWorldsAreIndexed() throws IOException {
        Harness h = new Harness(dir);
        h.run("join Steve op", "join Alex", "as Steve tb npc create decorations");
        // NPC 1 opens its category for Alex, and a hit leaves its health full.
        has(h.run("interact Alex 1", "view Alex", "hit 1", "info 1"), "Decorations (54 slots)", "health 20.00/20.00");

        Player alex = h.server().player("Alex");
        List<Object> said = new ArrayList<>();
        // A Player proxy that forwards every call to Alex except hasPermission, which answers
        // false, and records each action bar message.
        Player denied = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class},
                (px, m, a) -> {
                    if (m.getName().equals("sendActionBar")) said.add(a[0]);
                    return m.getName().equals("hasPermission") ? false : m.invoke(alex, a);
                });
        h.run("close Alex");
        h.server().getPluginManager().callEvent(new PlayerInteractEntityEvent(denied, h.server().entityById(1)));
        assertTrue(said.toString().contains("No permission."), said.toString());
        // The refused interaction opened nothing.
        has(h.run("view Alex"), "Crafting");
        Files.delete(dir.resolve("plugins/Travelbound/shops/decorations.yml"));
        // Once decorations.yml is gone and the shops are reread, the NPC's category is missing.
        has(h.run("tb shop reload", "interact Alex 1"), "This NPC's shop decorations is no longer configured.");
        Harness.edit(dir, "config.yml", "shop:\n  enabled: true", "shop:\n  enabled: false");
        has(h.run("tb reload", "interact Alex 1"), "[Alex actionbar] The market is closed.");

        h.run("summon VILLAGER 5 64 5");
        // Marking a villager with the NPC key and then calling WorldLoadEvent makes the plugin
        // index it as a second NPC.
        h.server().entityById(2).getPersistentDataContainer().set(h.plugin().shopNpcKey(), PersistentDataType.STRING, "items");
        h.server().getPluginManager().callEvent(new WorldLoadEvent(h.server().getWorld("world")));
        has(h.run("tb npc list"), "Travelbound NPCs (2)", "2. shop=items world=world at 5,64,5");
    }
}
