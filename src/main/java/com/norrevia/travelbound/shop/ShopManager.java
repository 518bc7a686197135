/*
 * Loads a shop catalogue from YAML files into memory, keeps limited stock in step with those
 * files, and carries out purchases paid in tagged shard items. The constructor copies bundled
 * default files only when no shop files exist yet, then calls load. load rebuilds the categories,
 * the map of each category to its source file and the NPC templates, and parses global settings,
 * which also pushes tuning into the pricing engine. purchase checks the buyer, removes shards,
 * gives the item, then swaps in a category rebuilt with the lower stock and calls saveStock, which
 * writes stock back to the files by item position. load, saveStock and purchase are synchronized
 * on the manager because they share the categories, categoryFiles and settings state.
 */
package com.norrevia.travelbound.shop;

import com.norrevia.travelbound.TravelboundPlugin;
import com.norrevia.travelbound.display.Text;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Loads and serves the shop catalogue.
 *
 * Categories live in YAML files inside the plugin's {@code shops/} folder, one category per file,
 * each optionally describing the NPC that fronts it (type, name, profession). A special
 * {@code _settings.yml} file holds the global settings (confirm threshold, purchase rules,
 * GUI look, sellback, dynamic pricing). A legacy single {@code shop.yml} is still read when
 * no {@code shops/} folder exists.
 *
 * Buying removes shards worth the item's current price from the player's inventory and gives
 * the item; whatever doesn't fit is dropped at the player's location.
 *
 * Limited stock is kept in memory and written back to the category's file after each purchase.
 */
public final class ShopManager {

    private final TravelboundPlugin plugin;
    /**
     * Folder for multi-file mode; each .yml file in it whose name does not start with an
     * underscore is one category.
     */
    private final File shopsDir;
    /**
     * Legacy single file, read only when the shops folder does not exist.
     */
    private final File legacyFile;

    /**
     * Immutable snapshot that load replaces whole; parseSettings clamps mainRows to 1..6 and
     * sellbackMultiplier to 0..1.
     */
    public record Settings(
            int confirmThreshold,
            boolean allowFullInv,
            boolean broadcastRare,
            int broadcastThreshold,
            boolean allowCreative,
            int mainRows,
            String mainTitle,
            String categoryTitle,
            String confirmTitle,
            Material filler,
            Material back,
            boolean sellEnabled,
            double sellbackMultiplier) {}

    /**
     * Lower-cased category id to the file it was read from, which saveStock uses to find where to
     * write stock; in legacy mode every category maps to the same file.
     */
    private final Map<String, File> categoryFiles = new HashMap<>();
    /**
     * Filled only in multi-file mode, from each file's optional npc section, keyed by lower-cased
     * category id.
     */
    private final Map<String, NpcTemplate> npcTemplates = new HashMap<>();
    /**
     * Insertion order follows load order: key order in legacy mode, or case-insensitive file-name
     * order in multi-file mode.
     */
    private final Map<String, ShopCategory> categories = new LinkedHashMap<>();
    /**
     * Holds the defaults until the first load succeeds, and stays unchanged if that load throws
     * before settings are parsed.
     */
    private Settings settings = defaultSettings();
    /**
     * Read from the main config key shop.enabled on every load; when false, purchase returns
     * DISABLED before any other check.
     */
    private boolean enabled = true;

    public ShopManager(TravelboundPlugin plugin) {
        this.plugin = plugin;
        this.shopsDir = new File(plugin.getDataFolder(), "shops");
        this.legacyFile = new File(plugin.getDataFolder(), "shop.yml");
        // Extract bundled defaults if nothing exists yet
        ensureDefaults();
        // The boolean result is ignored here; if loading fails, the manager starts with default
        // settings and no categories.
        load();
    }

    private void ensureDefaults() {
        // Don't extract if the legacy single-file shop exists
        if (legacyFile.exists()) return;
        // Don't extract if the dir already has files
        if (shopsDir.exists() && shopsDir.isDirectory()) {
            // Any .yml counts here, including _settings.yml, so a folder holding only the settings
            // file is left untouched.
            File[] kids = shopsDir.listFiles((d, n) -> n.endsWith(".yml"));
            if (kids != null && kids.length > 0) return;
        }
        // Extract bundled default files
        if (!shopsDir.exists()) shopsDir.mkdirs();
        // Each default file is copied only when it is missing on disk and the plugin jar bundles
        // it; a null resource stream is skipped silently.
        for (String name : new String[] {"_settings.yml", "items.yml", "decorations.yml", "blacksmith.yml"}) {
            File out = new File(shopsDir, name);
            if (out.exists()) continue;
            try (InputStream in = plugin.getResource("shops/" + name)) {
                if (in == null) continue;
                Files.copy(in, out.toPath());
            } catch (Exception ex) {
                // A failure on one file is logged and the loop goes on with the remaining names.
                plugin.getLogger().warning("Failed to extract shops/" + name + ": " + ex.getMessage());
            }
        }
    }

    /**
     * Parses into the local map fresh and swaps it into categories only at the end, so lookups
     * never see a half-built catalogue; returns false when parsing throws.
     */
    public synchronized boolean load() {
        try {
            this.enabled = plugin.getConfig().getBoolean("shop.enabled", true);
            Map<String, ShopCategory> fresh = new LinkedHashMap<>();
            categoryFiles.clear();
            npcTemplates.clear();

            File settingsFile = new File(shopsDir, "_settings.yml");
            YamlConfiguration settingsYaml = null;
            if (settingsFile.exists()) settingsYaml = YamlConfiguration.loadConfiguration(settingsFile);
            // Legacy mode needs shop.yml with no shops folder at all; an existing but empty shops
            // folder already selects multi-file mode.
            if (legacyFile.exists() && settingsYaml == null && !shopsDir.exists()) {
                // Backwards compat: parse shop.yml the old way when there's no shops folder
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(legacyFile);
                this.settings = parseSettings(yaml);
                ConfigurationSection cats = yaml.getConfigurationSection("categories");
                if (cats != null) {
                    for (String key : cats.getKeys(false)) {
                        ConfigurationSection cs = cats.getConfigurationSection(key);
                        if (cs == null) continue;
                        ShopCategory cat = parseCategory(key, cs);
                        if (cat != null) {
                            // Keys are lower-cased with Locale.ROOT so category lookups are
                            // case-insensitive; ids differing only by case overwrite each other,
                            // the later one winning.
                            fresh.put(cat.id().toLowerCase(Locale.ROOT), cat);
                            categoryFiles.put(cat.id().toLowerCase(Locale.ROOT), legacyFile);
                        }
                    }
                }
            } else {
                // Multi-file mode
                this.settings = parseSettings(settingsYaml != null ? settingsYaml : new YamlConfiguration());
                // The underscore filter keeps _settings.yml from being read as a category;
                // listFiles returns null when the folder is missing or unreadable.
                File[] files = shopsDir.listFiles((d, n) -> n.endsWith(".yml") && !n.startsWith("_"));
                if (files != null) {
                    // Sorting fixes category order regardless of the file system, e.g.
                    // blacksmith.yml, decorations.yml, items.yml.
                    Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
                    for (File f : files) {
                        try {
                            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(f);
                            // The id falls back to the file name without its extension, e.g.
                            // items.yml gives "items"; cutting four characters is sound because
                            // the filter guarantees the .yml suffix.
                            String id = yaml.getString("id", f.getName().substring(0, f.getName().length() - 4));
                            // The whole file root is the category section, so display, icon, slot
                            // and items are top-level keys in each category file.
                            ShopCategory cat = parseCategory(id, yaml);
                            if (cat != null) {
                                fresh.put(cat.id().toLowerCase(Locale.ROOT), cat);
                                categoryFiles.put(cat.id().toLowerCase(Locale.ROOT), f);
                                NpcTemplate tmpl = parseNpc(yaml.getConfigurationSection("npc"));
                                if (tmpl != null) npcTemplates.put(cat.id().toLowerCase(Locale.ROOT), tmpl);
                            }
                        } catch (Exception ex) {
                            plugin.getLogger().warning("Failed to load shop file " + f.getName() + ": " + ex.getMessage());
                        }
                    }
                }
            }
            categories.clear();
            categories.putAll(fresh);
            return true;
        } catch (Exception ex) {
            // Keep the previously loaded shop so the caller doesn't treat this as fatal.
            plugin.getLogger().warning("Failed to load shop config: " + ex.getMessage()
                    + " (keeping previous in-memory shop)");
            return false;
        }
    }

    /**
     * display falls back to the key, icon to PAPER when missing or unknown, and slot to 0. Items
     * that parseItem rejects are left out, so list positions here can differ from the raw YAML
     * list, which saveStock accounts for.
     */
    private ShopCategory parseCategory(String key, ConfigurationSection cs) {
        String display = cs.getString("display", key);
        Material icon = matOr(cs.getString("icon"), Material.PAPER);
        int slot = cs.getInt("slot", 0);
        List<ShopItem> items = new ArrayList<>();
        for (Map<?, ?> raw : cs.getMapList("items")) {
            ShopItem si = parseItem(raw);
            if (si != null) items.add(si);
        }
        return new ShopCategory(key, display, icon, slot, items);
    }

    /**
     * A missing section means no template. An unknown type falls back to VILLAGER and an unknown
     * or empty profession stays null; name may also be null.
     */
    private NpcTemplate parseNpc(ConfigurationSection cs) {
        if (cs == null) return null;
        String name = cs.getString("name");
        EntityType type;
        try { type = EntityType.valueOf(cs.getString("type", "VILLAGER").toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException ex) { type = EntityType.VILLAGER; }
        Villager.Profession prof = null;
        String profStr = cs.getString("profession");
        if (profStr != null && !profStr.isEmpty()) {
            try { prof = Villager.Profession.valueOf(profStr.toUpperCase(Locale.ROOT)); }
            catch (IllegalArgumentException ignored) {}
        }
        return new NpcTemplate(name, type, prof);
    }

    /** Snapshot stock counts back to each category's file. Called after a stock-limited purchase. */
    public synchronized void saveStock() {
        // Group categories by file so we write multiple entries per file in one pass
        Map<File, List<ShopCategory>> byFile = new LinkedHashMap<>();
        // Categories are grouped per file so a file shared by several categories, as in legacy
        // mode, is loaded and saved once.
        for (ShopCategory cat : categories.values()) {
            File f = categoryFiles.get(cat.id().toLowerCase(Locale.ROOT));
            if (f == null) continue;
            byFile.computeIfAbsent(f, k -> new ArrayList<>()).add(cat);
        }
        for (var e : byFile.entrySet()) {
            File f = e.getKey();
            try {
                YamlConfiguration yaml = YamlConfiguration.loadConfiguration(f);
                for (ShopCategory cat : e.getValue()) {
                    String prefix;
                    // The legacy file nests items under categories.<id>.items using the id as
                    // written; category files keep items at their root.
                    if (f.equals(legacyFile)) {
                        prefix = "categories." + cat.id() + ".items";
                    } else {
                        prefix = "items";
                    }
                    // The raw list is re-read from disk and each entry copied with string keys, so
                    // every field other than stock is written back as it was.
                    List<Map<?, ?>> raw = yaml.getMapList(prefix);
                    List<Map<String, Object>> rewritten = new ArrayList<>(raw.size());
                    // idx walks the category's items in the order parseItem kept them. Raw entries
                    // [good, bad material, good] receive the stock of items 0 and 1 respectively,
                    // and the bad entry is written back unchanged.
                    int idx = 0;
                    for (Map<?, ?> m : raw) {
                        Map<String, Object> mm = new LinkedHashMap<>();
                        for (var kv : m.entrySet()) mm.put(String.valueOf(kv.getKey()), kv.getValue());
                        // Entries the loader skipped have no item, so they don't advance the index.
                        if (parseItem(m) != null && idx < cat.items().size()) mm.put("stock", cat.items().get(idx++).stock());
                        rewritten.add(mm);
                    }
                    yaml.set(prefix, rewritten);
                }
                yaml.save(f);
            } catch (IOException ex) {
                // Only IOException is caught here; the failure is logged per file and the
                // remaining files are still written.
                plugin.getLogger().warning("Failed to save " + f.getName() + ": " + ex.getMessage());
            }
        }
    }

    /**
     * Every value falls back to its default when the section or key is missing: defaults of false
     * use the s != null && form, defaults of true use s == null ||.
     */
    private Settings parseSettings(YamlConfiguration yaml) {
        ConfigurationSection s = yaml.getConfigurationSection("settings");
        ConfigurationSection g = yaml.getConfigurationSection("gui");
        ConfigurationSection dp = yaml.getConfigurationSection("dynamic_pricing");
        int confirmT = s == null ? 25 : s.getInt("confirm_threshold", 25);
        boolean fullInv = s != null && s.getBoolean("allow_full_inv_purchase", false);
        boolean rare = s == null || s.getBoolean("broadcast_rare_purchases", true);
        int rareT = s == null ? 100 : s.getInt("broadcast_threshold", 100);
        boolean creative = s != null && s.getBoolean("allow_creative", false);
        boolean sellEnabled = s == null || s.getBoolean("sell_enabled", true);
        double sellMult = s == null ? 0.5 : s.getDouble("sellback_multiplier", 0.5);
        // Rows are clamped to a valid chest height, e.g. size_rows 9 becomes 6 and 0 becomes 1.
        int rows = g == null ? 6 : Math.max(1, Math.min(6, g.getInt("size_rows", 6)));
        String mainTitle = g == null ? "&5&lShard Market" : g.getString("main_title", "&5&lShard Market");
        String catTitle = g == null ? "&5%category%" : g.getString("category_title", "&5%category%");
        String confTitle = g == null ? "&cConfirm Purchase" : g.getString("confirm_title", "&cConfirm Purchase");
        Material filler = matOr(g == null ? null : g.getString("filler_material"), Material.BLACK_STAINED_GLASS_PANE);
        Material back = matOr(g == null ? null : g.getString("back_material"), Material.ARROW);
        // Push pricing tuning into the pricing engine
        if (plugin.pricing() != null) {
            if (dp == null) {
                plugin.pricing().configure(false, 0.02, 0.5, 3.0, 24L, 0.05);
            } else {
                plugin.pricing().configure(
                    dp.getBoolean("enabled", false),
                    dp.getDouble("sensitivity", 0.02),
                    dp.getDouble("min_multiplier", 0.5),
                    dp.getDouble("max_multiplier", 3.0),
                    dp.getLong("decay_hours", 24),
                    dp.getDouble("decay_rate", 0.05));
            }
        }
        return new Settings(confirmT, fullInv, rare, rareT, creative, rows,
                mainTitle, catTitle, confTitle, filler, back, sellEnabled, Math.max(0, Math.min(1, sellMult)));
    }

    /**
     * Mirrors the fallbacks in parseSettings and is only used before the first load.
     */
    private Settings defaultSettings() {
        return new Settings(25, false, true, 100, false, 6,
                "&5&lShard Market", "&5%category%", "&cConfirm Purchase",
                Material.BLACK_STAINED_GLASS_PANE, Material.ARROW, true, 0.5);
    }

    /**
     * Returns null, which skips the entry, when the material does not resolve or any field has the
     * wrong type; a non-number amount, price, stock or enchant level throws a ClassCastException
     * that is caught and logged.
     */
    private ShopItem parseItem(Map<?, ?> raw) {
        try {
            String id = String.valueOf(raw.get("id"));
            Material mat = matOr(String.valueOf(raw.get("material")), null);
            if (mat == null) return null;
            // A missing name stays null so buildItem keeps the material's own name; a missing id
            // instead becomes the text "null" through String.valueOf.
            String name = raw.get("name") == null ? null : String.valueOf(raw.get("name"));
            List<String> lore = raw.get("lore") instanceof List<?> l ? l.stream().map(Object::toString).toList() : List.of();
            int amount = raw.get("amount") == null ? 1 : ((Number) raw.get("amount")).intValue();
            int price = raw.get("price") == null ? 1 : ((Number) raw.get("price")).intValue();
            // Stock -1 means unlimited: purchase blocks only at exactly 0 and decrements only
            // above 0.
            int stock = raw.get("stock") == null ? -1 : ((Number) raw.get("stock")).intValue();
            Map<Enchantment, Integer> enchants = new HashMap<>();
            if (raw.get("enchants") instanceof Map<?, ?> em) {
                for (var e : em.entrySet()) {
                    Enchantment ench = enchByName(String.valueOf(e.getKey()));
                    // Enchantment names that resolve to nothing are dropped without a warning.
                    if (ench != null) enchants.put(ench, ((Number) e.getValue()).intValue());
                }
            }
            // Amount and price are floored at 1, e.g. price 0 or -5 becomes 1; stock is kept as
            // written.
            return new ShopItem(id, mat, name, lore, Math.max(1, amount), Math.max(1, price), enchants, stock);
        } catch (Exception ex) {
            plugin.getLogger().warning("Skipping bad shop item: " + ex.getMessage());
            return null;
        }
    }

    /**
     * A null name or one matchMaterial cannot resolve yields the fallback, which may itself be
     * null.
     */
    private static Material matOr(String s, Material fallback) {
        if (s == null) return fallback;
        Material m = Material.matchMaterial(s);
        return m == null ? fallback : m;
    }

    @SuppressWarnings("deprecation")
    private static Enchantment enchByName(String name) {
        Enchantment e = Enchantment.getByName(name.toUpperCase(Locale.ROOT));
        if (e != null) return e;
        // Try namespaced minecraft: key
        try { return Enchantment.getByKey(NamespacedKey.minecraft(name.toLowerCase(Locale.ROOT))); }
        catch (Throwable ignored) { return null; }
    }

    // ========== Currency ==========

    /** Count shards in the player's inventory. */
    public int countShards(Player p) {
        // Sums the amounts of every stack that passes isTravelboundShard, so untagged items of the
        // shard material are not counted.
        int total = 0;
        for (ItemStack s : p.getInventory().getContents()) {
            if (isTravelboundShard(s)) total += s.getAmount();
        }
        return total;
    }

    /** Remove N shards from player inventory. */
    public boolean removeShards(Player p, int amount) {
        // A zero or negative amount succeeds without touching the inventory.
        if (amount <= 0) return true;
        // Checking the total first means the inventory is never partly drained when the player is
        // short.
        if (countShards(p) < amount) return false;
        int remaining = amount;
        ItemStack[] contents = p.getInventory().getContents();
        // Whole stacks are cleared in slot order until the last one is split, e.g. stacks of 10
        // and 20 with 15 to remove leave the first slot empty and the second at 15.
        for (int i = 0; i < contents.length && remaining > 0; i++) {
            ItemStack s = contents[i];
            if (isTravelboundShard(s)) {
                if (s.getAmount() <= remaining) {
                    remaining -= s.getAmount();
                    contents[i] = null;
                } else {
                    s.setAmount(s.getAmount() - remaining);
                    remaining = 0;
                }
            }
        }
        // The edited array is written back, because nulling entries in the array alone does not
        // clear inventory slots.
        p.getInventory().setContents(contents);
        return true;
    }

    /** True if this itemstack is a Travelbound shard (material match + PDC flag; a name can be forged in an anvil). */
    public boolean isTravelboundShard(ItemStack s) {
        // Requires the configured shard material and item meta before looking for the flag.
        if (s == null || s.getType() != plugin.config().shardMaterial()) return false;
        ItemMeta meta = s.getItemMeta();
        if (meta == null) return false;
        // The flag must be stored with the BYTE type under shardKey, as mintShard writes it.
        return meta.getPersistentDataContainer().has(plugin.shardKey(), PersistentDataType.BYTE);
    }

    // ========== Purchase ==========

    public enum PurchaseResult { OK, NOT_ENOUGH, NO_STOCK, FULL_INV, CREATIVE_DENIED, DISABLED }

    /**
     * Checks run in this order and shards are taken only after all pass: enabled, game mode,
     * index, stock, affordability, free slot.
     */
    public synchronized PurchaseResult purchase(Player p, ShopCategory cat, int itemIndex) {
        if (!enabled) return PurchaseResult.DISABLED;
        if (!settings.allowCreative && p.getGameMode() == GameMode.CREATIVE)
            return PurchaseResult.CREATIVE_DENIED;
        if (itemIndex < 0 || itemIndex >= cat.items().size()) return PurchaseResult.NO_STOCK;
        ShopItem item = cat.items().get(itemIndex);
        if (item.stock() == 0) return PurchaseResult.NO_STOCK;
        // Price as adjusted by the pricing engine
        int effectivePrice = plugin.pricing().buyPrice(item);
        if (countShards(p) < effectivePrice) return PurchaseResult.NOT_ENOUGH;
        ItemStack stack = buildItem(item);
        // Inventory space
        if (!settings.allowFullInv && p.getInventory().firstEmpty() == -1) return PurchaseResult.FULL_INV;
        // Deduct shards, then commit
        if (!removeShards(p, effectivePrice)) return PurchaseResult.NOT_ENOUGH;
        // addItem returns what did not fit, and that is dropped at the player's feet so nothing
        // bought is lost.
        Map<Integer, ItemStack> over = p.getInventory().addItem(stack);
        over.forEach((i, s) -> p.getWorld().dropItem(p.getLocation(), s));
        // Stock update
        if (item.stock() > 0) {
            // Rebuild category with updated stock
            List<ShopItem> items = new ArrayList<>(cat.items());
            items.set(itemIndex, new ShopItem(item.id(), item.material(), item.displayName(), item.lore(),
                    item.amount(), item.price(), item.enchants(), item.stock() - 1));
            categories.put(cat.id().toLowerCase(Locale.ROOT),
                    new ShopCategory(cat.id(), cat.display(), cat.icon(), cat.slot(), items));
            saveStock();
        }
        // Push this purchase into the dynamic-pricing engine
        plugin.pricing().onBuy(item.id(), 1);
        // Audit trail
        plugin.shopPurchaseLog().log(p, item, effectivePrice);
        p.playSound(p.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.2f);
        String itemName = item.displayName() != null ? item.displayName() : item.material().name();
        p.sendActionBar(Text.parse("&aPurchased &f" + itemName + " &afor &e" + effectivePrice + " shards"));
        // Rare purchase broadcast
        if (settings.broadcastRare && effectivePrice >= settings.broadcastThreshold) {
            plugin.getServer().sendMessage(Text.parse(
                "&d" + p.getName() + " &7bought &f" + itemName + " &7for &e" + effectivePrice + " shards"));
        }
        return PurchaseResult.OK;
    }

    /**
     * Meta is set before the enchantments are added, since setting that earlier meta afterwards
     * would replace them; addUnsafeEnchantment lets levels exceed normal limits.
     */
    public ItemStack buildItem(ShopItem item) {
        ItemStack stack = new ItemStack(item.material(), item.amount());
        ItemMeta meta = stack.getItemMeta();
        if (meta != null) {
            if (item.displayName() != null) meta.displayName(Text.parse(item.displayName()));
            if (item.lore() != null && !item.lore().isEmpty()) {
                meta.lore(item.lore().stream().map(l -> Text.parse(l)).toList());
            }
            stack.setItemMeta(meta);
        }
        if (!item.enchants().isEmpty()) item.enchants().forEach((e, l) -> stack.addUnsafeEnchantment(e, l));
        return stack;
    }

    // ========== Accessors ==========

    public Map<String, ShopCategory> categories() { return categories; }
    /**
     * Null-safe, case-insensitive lookup matching the lower-cased keys built by load.
     */
    public ShopCategory category(String id) {
        return id == null ? null : categories.get(id.toLowerCase(Locale.ROOT));
    }
    /**
     * Always null in legacy mode, where no templates are read.
     */
    public NpcTemplate npcTemplate(String categoryId) {
        return categoryId == null ? null : npcTemplates.get(categoryId.toLowerCase(Locale.ROOT));
    }
    public Settings settings() { return settings; }
    public boolean isEnabled() { return enabled; }
    public double sellbackMultiplier() { return settings.sellbackMultiplier(); }
    public boolean sellEnabled() { return settings.sellEnabled(); }

    /** Build a shard ItemStack with PDC tag. */
    public ItemStack mintShard(int amount) {
        // Amount is floored at 1; the name's italic styling is turned off, and custom model data
        // is set only when configured above 0.
        ItemStack item = new ItemStack(plugin.config().shardMaterial(), Math.max(1, amount));
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(Text.parse(plugin.config().shardName()).decoration(TextDecoration.ITALIC, false));
            List<Component> lore = new ArrayList<>();
            for (String line : plugin.config().shardLore()) lore.add(Text.parse(line));
            meta.lore(lore);
            if (plugin.config().shardCustomModelData() > 0) meta.setCustomModelData(plugin.config().shardCustomModelData());
            // This byte flag under shardKey is what isTravelboundShard requires, so only items
            // minted here count as currency.
            meta.getPersistentDataContainer().set(plugin.shardKey(), PersistentDataType.BYTE, (byte) 1);
            item.setItemMeta(meta);
        }
        return item;
    }
}
