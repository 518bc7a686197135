/*
 * Builds a 45-slot sell inventory whose first 27 slots take deposited items and whose bottom rows
 * hold filler panes plus confirm, estimate and cancel buttons. Deposited stacks are matched
 * against the shop's configured items by material and plain-text display name. refreshButtons
 * shows the running total, sellAll clears and pays for matched stacks with one minted shard item,
 * and returnAll hands back whatever is left. The SellHolder attached at creation lets other code
 * recognise this inventory.
 */
package com.norrevia.travelbound.shop;

import com.norrevia.travelbound.TravelboundPlugin;
import com.norrevia.travelbound.display.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Sell GUI. Layout:
 *
 *   row 0..2  (slots 0-26)   : drop area  (player deposits items here)
 *   row 3    (slots 27-35)   : filler
 *   row 4    (slots 36-44)   : confirm / info / cancel
 */
public final class ShopSellGui {

    /**
     * Five rows of nine; slots 0-26 are the drop area that every scan walks.
     */
    private static final int SIZE = 45;

    private static final int CONFIRM_SLOT = 39;
    private static final int VALUE_SLOT   = 40;
    private static final int CANCEL_SLOT  = 41;

    private final TravelboundPlugin plugin;

    public ShopSellGui(TravelboundPlugin plugin) { this.plugin = plugin; }

    public void open(Player p) {
        // The holder has to exist before createInventory, so its inventory field is filled in
        // afterwards.
        SellHolder holder = new SellHolder();
        Inventory inv = Bukkit.createInventory(holder, SIZE, Text.parse("&5&lSell Items"));
        holder.inventory = inv;

        ItemStack pane = simple(plugin.shop().settings().filler(), " ", null);
        // Rows 3 and 4 are filled completely; refreshButtons then overwrites slots 39-41 with the
        // buttons.
        for (int s = 27; s < 36; s++) inv.setItem(s, pane);
        for (int s = 36; s < SIZE; s++) inv.setItem(s, pane);

        refreshButtons(p, inv);
        p.openInventory(inv);
    }

    /** Recompute the estimated refund and refresh the confirm/info buttons. */
    public void refreshButtons(Player p, Inventory inv) {
        int est = estimateRefundOf(p, inv);
        inv.setItem(CONFIRM_SLOT, simple(Material.LIME_WOOL, "&a&lSell All",
                List.of("&7Refund: &e" + est + " shards",
                        "&7Half of buy price by default.",
                        "&7Items not in the shop are returned to you.")));
        inv.setItem(VALUE_SLOT, simple(Material.GOLD_INGOT, "&eEstimated refund",
                List.of("&f" + est + " &eshards")));
        inv.setItem(CANCEL_SLOT, simple(Material.RED_WOOL, "&c&lCancel",
                List.of("&7Items will be returned")));
    }

    /**
     * Adds sellPrice times stack size for each drop-area stack that has a shop match, without
     * changing the inventory or the pricing state; a stack of 16 priced at 3 each adds 48, and
     * unmatched stacks add nothing.
     */
    private int estimateRefundOf(Player p, Inventory inv) {
        int total = 0;
        ShopManager sm = plugin.shop();
        var cats = sm.categories();
        for (int slot = 0; slot < 27; slot++) {
            ItemStack stack = inv.getItem(slot);
            if (stack == null) continue;
            ShopItem match = findMatch(stack, cats);
            if (match == null) continue;
            int amount = stack.getAmount();
            total += plugin.pricing().sellPrice(match, sm.sellbackMultiplier()) * amount;
        }
        return total;
    }

    /** Counts and clears matching items, mints a shard, pays the player. */
    public int sellAll(Player p, Inventory inv) {
        int total = 0;
        ShopManager sm = plugin.shop();
        var cats = sm.categories();
        for (int slot = 0; slot < 27; slot++) {
            ItemStack stack = inv.getItem(slot);
            if (stack == null) continue;
            ShopItem match = findMatch(stack, cats);
            if (match == null) continue;
            int amount = stack.getAmount();
            int each = plugin.pricing().sellPrice(match, sm.sellbackMultiplier());
            total += each * amount;
            // Each stack's sale is reported after its price was read, so the price used is the one
            // from before that stack was reported.
            plugin.pricing().onSell(match.id(), amount);
            // Only matched stacks are cleared; unmatched ones stay in the drop area.
            inv.setItem(slot, null);
        }
        // When nothing matched, no shard is minted; otherwise the whole total goes into a single
        // shard item.
        if (total > 0) {
            ItemStack shard = sm.mintShard(total);
            // addItem returns what did not fit, and those leftovers are dropped at the player's
            // feet.
            for (ItemStack leftover : p.getInventory().addItem(shard).values()) {
                p.getWorld().dropItem(p.getLocation(), leftover);
            }
        }
        return total;
    }

    /** Returns every item currently in the drop area back to the player. */
    public void returnAll(Player p, Inventory inv) {
        for (int slot = 0; slot < 27; slot++) {
            ItemStack stack = inv.getItem(slot);
            if (stack == null) continue;
            for (ItemStack leftover : p.getInventory().addItem(stack).values()) {
                p.getWorld().dropItem(p.getLocation(), leftover);
            }
            inv.setItem(slot, null);
        }
    }

    /**
     * Returns the first configured item, in category-map then item order, with the stack's
     * material and a matching name; names are compared as lowercased, trimmed plain text, so a
     * stack named " Ruby Gem " matches a configured name that renders to "ruby gem". Returns null
     * when nothing matches.
     */
    private ShopItem findMatch(ItemStack stack,
                               Map<String, ShopCategory> cats) {
        if (stack == null) return null;
        Material mat = stack.getType();
        ItemMeta meta = stack.getItemMeta();
        String displayPlain = null;
        if (meta != null && meta.displayName() != null) {
            displayPlain = PlainTextComponentSerializer
                    .plainText().serialize(meta.displayName()).toLowerCase(Locale.ROOT).trim();
        }
        for (var cat : cats.values()) {
            for (var item : cat.items()) {
                if (item.material() != mat) continue;
                // A configured item with no name matches only stacks with no name or a blank one,
                // so renamed items of that material are skipped.
                if (item.displayName() == null) {
                    if (displayPlain == null || displayPlain.isEmpty()) return item;
                    continue;
                }
                String want = PlainTextComponentSerializer
                        .plainText().serialize(Text.parse(item.displayName())).toLowerCase(Locale.ROOT).trim();
                // A stack without a name leaves displayPlain null, so it never equals a configured
                // name.
                if (want.equals(displayPlain)) return item;
            }
        }
        return null;
    }

    /**
     * Italic is switched off because custom names and lore render italic by default; if the item
     * has no meta, a bare stack is returned.
     */
    public static ItemStack simple(Material mat, String name, List<String> lore) {
        ItemStack s = new ItemStack(mat);
        ItemMeta m = s.getItemMeta();
        if (m != null) {
            m.displayName(Text.parse(name).decoration(TextDecoration.ITALIC, false));
            if (lore != null) {
                List<Component> l = new ArrayList<>();
                for (String line : lore) l.add(Text.parse(line).decoration(TextDecoration.ITALIC, false));
                m.lore(l);
            }
            s.setItemMeta(m);
        }
        return s;
    }

    public static int confirmSlot() { return CONFIRM_SLOT; }
    public static int cancelSlot()  { return CANCEL_SLOT; }

    /**
     * Marks an inventory as a sell GUI by its holder type; open sets the package-private field.
     */
    public static final class SellHolder implements InventoryHolder {
        Inventory inventory;
        @Override public Inventory getInventory() { return inventory; }
    }
}
