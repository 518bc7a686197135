/*
 * Builds the shop's three chest menus (the category picker, a paginated item page for each
 * category, and a purchase confirmation) and opens them for a player. Each menu is created with
 * its own holder object, and the holder's inventory field is set right after creation. This lets
 * the click listener tell the menus apart and read the category, page or item index back out of
 * the holder. Every menu gets a filler-pane border first, and icons and buttons are then placed
 * over it, so a slot without a control shows the pane. Prices on item icons come from the pricing
 * service and can differ from each item's base price.
 */
package com.norrevia.travelbound.shop;

import com.norrevia.travelbound.TravelboundPlugin;
import com.norrevia.travelbound.display.Text;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class ShopGuiBuilder {

    private final TravelboundPlugin plugin;

    public ShopGuiBuilder(TravelboundPlugin plugin) { this.plugin = plugin; }

    // --- holders so the click handler can route and track page/category state ---

    public static final class MainHolder implements InventoryHolder {
        /**
         * Set by the builder right after Bukkit.createInventory, because the holder has to exist
         * before the inventory that refers to it.
         */
        Inventory inventory;
        @Override public Inventory getInventory() { return inventory; }
    }

    /**
     * Records which category and which zero-based page the inventory shows; the listener reads
     * both to map clicks back to items and to turn pages.
     */
    public static final class CategoryHolder implements InventoryHolder {
        public final String categoryId;
        public final int page;
        Inventory inventory;
        CategoryHolder(String id, int page) { this.categoryId = id; this.page = page; }
        @Override public Inventory getInventory() { return inventory; }
    }

    /**
     * itemIndex is the item's position in the whole category list, not on a page; the listener
     * divides it by ITEMS_PER_PAGE to return to the right page.
     */
    public static final class ConfirmHolder implements InventoryHolder {
        public final String categoryId;
        public final int itemIndex;
        Inventory inventory;
        ConfirmHolder(String id, int idx) { this.categoryId = id; this.itemIndex = idx; }
        @Override public Inventory getInventory() { return inventory; }
    }

    // The usable area of a paginated category page: rows 1-4 x columns 1-7
    // (a centered 7-wide block across 4 inner rows).
    public static final int ITEMS_PER_PAGE = 28;

    /**
     * The menu holds mainRows times 9 slots. Categories whose configured slot falls outside 0 to
     * size-1 are skipped instead of failing, and a category slot on the border replaces the pane
     * there.
     */
    public void openMain(Player player) {
        ShopManager.Settings s = plugin.shop().settings();
        int size = 9 * s.mainRows();
        MainHolder holder = new MainHolder();
        Inventory inv = Bukkit.createInventory(holder, size, Text.parse(s.mainTitle()));
        holder.inventory = inv;
        fillBorder(inv, s.filler());
        for (ShopCategory cat : plugin.shop().categories().values()) {
            if (cat.slot() >= 0 && cat.slot() < size) {
                inv.setItem(cat.slot(), buildCategoryIcon(cat));
            }
        }
        player.openInventory(inv);
    }

    /**
     * If the stack has no meta, a plain icon of the category material is returned.
     */
    private ItemStack buildCategoryIcon(ShopCategory cat) {
        ItemStack icon = new ItemStack(cat.icon());
        ItemMeta meta = icon.getItemMeta();
        if (meta != null) {
            meta.displayName(Text.parse(cat.display()).decoration(TextDecoration.ITALIC, false));
            meta.lore(List.of(Text.parse("&7Click to browse").decoration(TextDecoration.ITALIC, false)));
            icon.setItemMeta(meta);
        }
        return icon;
    }

    public void openCategory(Player player, ShopCategory cat, int page) {
        ShopManager.Settings s = plugin.shop().settings();
        // fixed 54-slot GUI = 6 rows of 9; rows 0 & 5 (top & bottom edges) are the
        // border, rows 1-4 x columns 1-7 (28 slots) hold items.
        String title = s.categoryTitle().replace("%category%", cat.display());
        CategoryHolder holder = new CategoryHolder(cat.id(), page);
        Inventory inv = Bukkit.createInventory(holder, 54, Text.parse(title));
        holder.inventory = inv;
        fillBorder(inv, s.filler());

        // Items are laid out left to right, then top to bottom. For example, page 1 of a 30-item
        // category starts at index 28, so items 28 and 29 get placed 0 and 1, which is row 1,
        // columns 1 and 2, slots 10 and 11.
        int start = page * ITEMS_PER_PAGE;
        int placed = 0;
        // Stops at the end of the list or after 28 items, whichever comes first; a page past the
        // end shows an empty grid.
        for (int i = start; i < cat.items().size() && placed < ITEMS_PER_PAGE; i++, placed++) {
            int row = 1 + (placed / 7);
            int col = 1 + (placed % 7);
            int slot = row * 9 + col;
            inv.setItem(slot, buildItemIcon(player, cat.items().get(i)));
        }

        // controls on the bottom border row (row 5): back, and page arrows
        ItemStack back = simple(s.back(), "&fBack", List.of("&7Return to categories"));
        // Slots 48, 49 and 50 lie in the bottom border row, so each control replaces a pane; when
        // an arrow is not added, the pane stays.
        inv.setItem(49, back);
        if (page > 0) inv.setItem(48, simple(Material.SPECTRAL_ARROW, "&fPrevious page", null));
        // For example, 30 items give ceil(30/28) = 2 pages, so page 0 gets a next arrow and page 1
        // does not; an empty category gives 0 pages and no next arrow.
        int totalPages = (int) Math.ceil(cat.items().size() / (double) ITEMS_PER_PAGE);
        if (page + 1 < totalPages) inv.setItem(50, simple(Material.SPECTRAL_ARROW, "&fNext page", null));

        player.openInventory(inv);
    }

    /**
     * Starts from the shop's built item stack and replaces its lore with the configured lore
     * followed by price, stock, balance and sell-back lines.
     */
    private ItemStack buildItemIcon(Player player, ShopItem item) {
        ItemStack icon = plugin.shop().buildItem(item);
        ItemMeta meta = icon.getItemMeta();
        if (meta != null) {
            int owned = plugin.shop().countShards(player);
            // dynamic economy: shown price may differ from the base price
            int effective = plugin.pricing().buyPrice(item);
            // Clamped at zero so a player with enough shards sees the buy line; for example, a
            // price of 40 with 25 owned gives 15 missing.
            int missing = Math.max(0, effective - owned);
            List<Component> lore = new ArrayList<>();
            if (item.lore() != null) {
                for (String l : item.lore()) lore.add(Text.parse(l).decoration(TextDecoration.ITALIC, false));
            }
            lore.add(Component.empty());
            // Compared with the base price: an equal price shows one number, a lower one is green
            // with a down arrow, and a higher one is red with an up arrow, each showing the base
            // price as "was".
            if (effective == item.price()) {
                lore.add(Text.parse("&ePrice: &f" + effective + " shards").decoration(
                        TextDecoration.ITALIC, false));
            } else if (effective < item.price()) {
                lore.add(Text.parse("&ePrice: &a" + effective + " &7(was &f" + item.price()
                        + "&7) shards &a\u25bc").decoration(TextDecoration.ITALIC, false));
            } else {
                lore.add(Text.parse("&ePrice: &c" + effective + " &7(was &f" + item.price()
                        + "&7) shards &c\u25b2").decoration(TextDecoration.ITALIC, false));
            }
            // A stock of -1 leaves out the stock line.
            if (item.stock() != -1) lore.add(Text.parse("&7Stock: &f" + item.stock()).decoration(TextDecoration.ITALIC, false));
            lore.add(Text.parse("&7You have: &f" + owned + " &7shards").decoration(TextDecoration.ITALIC, false));
            // The sell-back line appears only when selling is enabled, priced with the shop's
            // sell-back multiplier.
            if (plugin.shop().sellEnabled()) {
                int sell = plugin.pricing().sellPrice(item, plugin.shop().sellbackMultiplier());
                lore.add(Text.parse("&7Sell-back: &f" + sell + " &7shards").decoration(TextDecoration.ITALIC, false));
            }
            lore.add(Component.empty());
            if (missing == 0) lore.add(Text.parse("&aClick to buy").decoration(TextDecoration.ITALIC, false));
            else lore.add(Text.parse("&cNeed " + missing + " more shards").decoration(TextDecoration.ITALIC, false));
            meta.lore(lore);
            icon.setItemMeta(meta);
        }
        return icon;
    }

    /**
     * itemIndex must lie within the category's item list, or the list lookup throws. In the
     * 27-slot menu the border leaves only slots 10 to 16 open; confirm goes at 11, the item at 13
     * and cancel at 15. The amount on the confirm button is the price when the menu opens.
     */
    public void openConfirm(Player player, ShopCategory cat, int itemIndex) {
        ShopItem item = cat.items().get(itemIndex);
        int effective = plugin.pricing().buyPrice(item);
        ShopManager.Settings s = plugin.shop().settings();
        ConfirmHolder holder = new ConfirmHolder(cat.id(), itemIndex);
        Inventory inv = Bukkit.createInventory(holder, 27, Text.parse(s.confirmTitle()));
        holder.inventory = inv;
        fillBorder(inv, s.filler());
        inv.setItem(11, simple(Material.LIME_WOOL, "&a&lConfirm purchase", List.of("&7Pay &e" + effective + " &7shards.")));
        inv.setItem(13, plugin.shop().buildItem(item));
        inv.setItem(15, simple(Material.RED_WOOL, "&c&lCancel", List.of("&7Return to category")));
        player.openInventory(inv);
    }

    // --- helpers ---

    private void fillBorder(Inventory inv, Material filler) {
        // Fills the top row, the bottom row, and the first and last slot of each row in between.
        // For 54 slots that is 0-8, 45-53 and 9/17, 18/26, 27/35, 36/44. For a one-row menu both
        // row loops cover the same nine slots and the middle loop does not run.
        ItemStack pane = simple(filler, " ", null);
        int size = inv.getSize();
        for (int i = 0; i < 9; i++) inv.setItem(i, pane);
        for (int i = size - 9; i < size; i++) inv.setItem(i, pane);
        for (int row = 1; row < size / 9 - 1; row++) {
            inv.setItem(row * 9, pane);
            inv.setItem(row * 9 + 8, pane);
        }
    }

    /**
     * The name and each lore line are parsed with italics turned off, since the client draws
     * custom names and lore in italics by default; a null lore leaves the lore unset.
     */
    public static ItemStack simple(Material mat, String name, List<String> lore) {
        ItemStack stack = new ItemStack(mat);
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            meta.displayName(Text.parse(name).decoration(TextDecoration.ITALIC, false));
            if (lore != null) {
                meta.lore(lore.stream().map(l -> Text.parse(l)
                        .decoration(TextDecoration.ITALIC, false)).toList());
            }
            stack.setItemMeta(meta);
        }
        return stack;
    }
}
