/*
 * Handles the /tb command by switching on the first argument and handing each subcommand to its
 * own private method. Player views (stats, top, tier, level) only read from the plugin's store,
 * level, tier and config services. Admin actions (champion, purge, reload, give, npc, shop
 * reload/log) check a permission first. Prestige takes two steps: a bare /tb prestige stores a
 * per-player timestamp in prestigeConfirm, and a later /tb prestige confirm only proceeds while
 * that stamp is fresh. Output is built as ampersand-coded strings and sent through the send
 * helper, which runs them through Text.parse.
 */
package com.norrevia.travelbound.command;

import com.norrevia.travelbound.TravelboundPlugin;
import com.norrevia.travelbound.display.Text;
import com.norrevia.travelbound.shop.PurchaseLog;
import com.norrevia.travelbound.shop.ShopCategory;
import com.norrevia.travelbound.shop.ShopGuiBuilder;
import com.norrevia.travelbound.shop.ShopSellGui;
import com.norrevia.travelbound.shop.npc.NpcRecord;
import com.norrevia.travelbound.store.ProgressionStore;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** Single command root with subcommands. */
public final class TBCommand implements CommandExecutor {

    private final TravelboundPlugin plugin;
    /**
     * Maps player UUID to the time in milliseconds of that player's last bare /tb prestige. An
     * entry is removed only by a timely confirm, so expired stamps stay here until the same player
     * prompts again and overwrites them.
     */
    private final Map<UUID, Long> prestigeConfirm = new HashMap<>();
    /**
     * Fifteen seconds. The prompt in prestige() hard-codes "15s", so that text must change
     * whenever this value changes.
     */
    private static final long CONFIRM_WINDOW_MS = 15_000L;

    public TBCommand(TravelboundPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare /tb shows the help listing. help() returns true, so its result can be returned
        // directly.
        if (args.length == 0) return help(sender);
        // Lowercasing with Locale.ROOT keeps subcommand matching the same under any server default
        // locale, such as one where "I" does not lowercase to "i".
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "stats"    -> stats(sender, args);
            case "top"      -> top(sender);
            case "tier"     -> tier(sender);
            case "level"    -> level(sender, args);
            case "prestige" -> prestige(sender, args);
            case "champion" -> champion(sender, args);
            case "purge"    -> purge(sender, args);
            case "reload"   -> reload(sender);
            case "give"     -> give(sender, args);
            case "shop", "market" -> shop(sender, args);
            case "sell"       -> sell(sender);
            case "npc"        -> npc(sender, args);
            case "help"     -> help(sender);
            // Unknown subcommands fall back to the help listing rather than an error.
            default         -> help(sender);
        }
        // Returning true keeps Bukkit from also printing the command's usage string, since each
        // handler sends its own messages.
        return true;
    }

    // ---------- /tb stats ----------

    private void stats(CommandSender sender, String[] args) {
        // resolveTarget has already told a console sender what is missing when it returns null, so
        // returning silently is enough.
        OfflinePlayer target = resolveTarget(sender, args);
        if (target == null) return;
        ProgressionStore.Entry e = plugin.store().get(target.getUniqueId());
        // The level comes from total XP. base is the XP at which that level starts and need is the
        // span to the next level. For example, with 250 XP and a level base of 200, into is 50.
        // The clamp keeps into from going below zero if the XP sits under the computed base.
        int lvl = plugin.levels().levelForXp(e.xp());
        long base = plugin.levels().xpForLevel(lvl);
        long need = plugin.levels().xpToNext(lvl);
        long into = Math.max(0, e.xp() - base);

        // Live shard count from inventory (if online). Earned / lifetime shards come from store.
        Player online = target.getPlayer();

        send(sender, "&8&m                              ");
        // Prefers the name stored with the progression entry and falls back to the Bukkit name
        // when the store has none.
        send(sender, "&dTravelbound stats &7- &f" + (e.name() == null ? target.getName() : e.name()));
        send(sender, "&7Level:     &f" + lvl + "&7/&f" + plugin.config().maxLevel());
        send(sender, "&7Prestige:  &5✨" + e.prestige() + "&7/&f" + plugin.config().maxPrestige());
        send(sender, "&7XP:        &f" + e.xp() + " &8(&7" + into + "&8/&7" + need + " &8this level)");
        send(sender, "&7Kills:     &f" + e.kills());
        // Online targets show the shards actually held, counted by the shop service, beside the
        // lifetime total. Offline targets only have the stored lifetime figure.
        if (online != null) {
            int liveShards = plugin.shop().countShards(online);
            send(sender, "&7Shards:    &d" + liveShards + " &7(in inventory)");
            send(sender, "&7Lifetime:  &d" + e.shards() + " &7shards earned");
        } else {
            send(sender, "&7Shards:    &d" + e.shards() + " &7(lifetime earned, player offline)");
        }
        send(sender, "&8&m                              ");
    }

    // ---------- /tb top ----------

    private void top(CommandSender sender) {
        // Order and the limit of ten come from the store. The header text only states that order.
        List<ProgressionStore.Entry> top = plugin.store().top(10);
        send(sender, "&8&m                              ");
        send(sender, "&d&lTop Travelbound &7(prestige, then XP)");
        if (top.isEmpty()) {
            send(sender, "&7No data yet. Go kill something far from spawn!");
        } else {
            int rank = 1;
            for (ProgressionStore.Entry e : top) {
                int lvl = plugin.levels().levelForXp(e.xp());
                // Entries without a stored name are labelled with the first eight characters of
                // their UUID, which is the first hyphen-free group.
                String label = e.name() == null ? e.uuid().toString().substring(0, 8) : e.name();
                // rank++ prints the current rank and then advances it, so the list starts at 1.
                send(sender, "&f" + rank++ + ". &d" + label
                        + " &7- &5✨" + e.prestige()
                        + " &7Lv &f" + lvl
                        + " &7XP &f" + e.xp()
                        + " &7Shards &d" + e.shards());
            }
        }
        send(sender, "&8&m                              ");
    }

    // ---------- /tb tier ----------

    private void tier(CommandSender sender) {
        // Tier depends on the player's location, so console and other non-player senders are
        // refused.
        if (!(sender instanceof Player p)) { send(sender, "&cOnly players have a tier."); return; }
        if (!plugin.config().isWorldEnabled(p.getWorld())) {
            send(sender, "&7Travelbound is &cdisabled &7in this world.");
            return;
        }
        // The tier comes from horizontal distance to spawn alone, so height does not count.
        double d = plugin.tiers().horizontalDistance(p.getLocation());
        int t = plugin.tiers().tierForDistance(d);
        send(sender, "&8&m                              ");
        send(sender, "&dCurrent precinct: &f" + plugin.config().precinctName(t) + " &8(&7" + t + "&8/&7" + plugin.config().maxTier() + "&8)");
        // The cast drops the fraction, so 127.9 blocks shows as 127.
        send(sender, "&7Horizontal distance from spawn: &b" + (int) d + " &7blocks");
        send(sender, "&7Mob bonuses near you:");
        // Each bonus is tier times the per-tier fraction, shown by pct as a whole percent. For
        // example, tier 3 with healthPerTier 0.05 gives 0.15, shown as "+15%".
        send(sender, "  &7Health: &c+" + pct(t * plugin.config().healthPerTier()) + "%");
        send(sender, "  &7Damage: &c+" + pct(t * plugin.config().damagePerTier()) + "%");
        send(sender, "  &7Speed:  &c+" + pct(t * plugin.config().speedPerTier()) + "%");
        // Armor is a flat amount shown with one decimal, not a percentage. For example, tier 3 ×
        // 0.5 shows "+1.5 points".
        send(sender, "  &7Armor:  &c+" + fmt(t * plugin.config().armorPerTier()) + " points");
        send(sender, "&8&m                              ");
    }

    // ---------- /tb level ----------

    private void level(CommandSender sender, String[] args) {
        // Same level arithmetic as stats(), reduced to a single line.
        OfflinePlayer target = resolveTarget(sender, args);
        if (target == null) return;
        ProgressionStore.Entry e = plugin.store().get(target.getUniqueId());
        int lvl = plugin.levels().levelForXp(e.xp());
        long base = plugin.levels().xpForLevel(lvl);
        long need = plugin.levels().xpToNext(lvl);
        long into = Math.max(0, e.xp() - base);
        send(sender, "&dLevel &f" + lvl + " &7- &f" + into + "&8/&f" + need + " &7XP to next level.");
    }

    // ---------- /tb prestige ----------

    private void prestige(CommandSender sender, String[] args) {
        // Prestige reads the sender's own UUID, so it needs a Player.
        if (!(sender instanceof Player p)) { send(sender, "&cOnly players can prestige."); return; }

        // /tb prestige info
        if (args.length >= 2 && args[1].equalsIgnoreCase("info")) {
            ProgressionStore.Entry e = plugin.store().get(p.getUniqueId());
            int lvl = plugin.levels().levelForXp(e.xp());
            send(sender, "&8&m                              ");
            send(sender, "&dPrestige &7- current rank &5✨" + e.prestige() + "&7/&f" + plugin.config().maxPrestige());
            send(sender, "&7Per-rank perks (permanent):");
            send(sender, "  &7+" + plugin.config().prestigeHearts() + " heart(s)");
            send(sender, "  &7+" + pct(plugin.config().prestigeDamage()) + "% melee damage");
            send(sender, "  &7+" + pct(plugin.config().prestigeSpeed()) + "% movement speed");
            send(sender, "&7You need level &f" + plugin.config().maxLevel() + " &7to prestige. You are level &f" + lvl + "&7.");
            send(sender, "&7Run &f/tb prestige confirm &7to lock it in.");
            send(sender, "&8&m                              ");
            return;
        }

        // A confirm succeeds only if a prompt was stamped no more than CONFIRM_WINDOW_MS ago. The
        // check is inclusive, so exactly 15000 ms still counts.
        if (args.length >= 2 && args[1].equalsIgnoreCase("confirm")) {
            Long when = prestigeConfirm.get(p.getUniqueId());
            if (when != null && System.currentTimeMillis() - when <= CONFIRM_WINDOW_MS) {
                // The stamp is cleared before attemptPrestige runs, whatever it returns. Any
                // further try needs a fresh /tb prestige first.
                prestigeConfirm.remove(p.getUniqueId());
                // The prestige service decides whether the player qualifies and builds the reply,
                // which is sent as it comes back.
                Component msg = plugin.prestige().attemptPrestige(p);
                sender.sendMessage(msg);
                return;
            }
            // The same reply covers a stamp that has expired and a confirm that never had a
            // prompt.
            send(sender, "&cConfirmation window expired. Run &f/tb prestige &cagain.");
            return;
        }

        // Any other form, with no second argument or an unrecognised one, starts or restarts the
        // window from now.
        prestigeConfirm.put(p.getUniqueId(), System.currentTimeMillis());
        send(sender, "&eYou are about to &dprestige&e. Your level will reset to 1.");
        send(sender, "&eRun &f/tb prestige confirm &ewithin 15s to proceed, or &f/tb prestige info &efor details.");
    }

    // ---------- /tb champion spawn ----------

    private void champion(CommandSender sender, String[] args) {
        // The permission is checked before the player check, so a console without the permission
        // sees "No permission".
        if (!sender.hasPermission("travelbound.admin")) { send(sender, "&cNo permission."); return; }
        if (!(sender instanceof Player p)) { send(sender, "&cPlayer-only."); return; }
        if (args.length < 2 || !args[1].equalsIgnoreCase("spawn")) {
            send(sender, "&7Usage: &f/tb champion spawn &7[type] [ai|still] [yaw] [pitch]");
            send(sender, "&7Examples:");
            send(sender, "&8- &f/tb champion spawn                           &7zombie, AI on");
            send(sender, "&8- &f/tb champion spawn skeleton still            &7frozen, facing wherever you face");
            send(sender, "&8- &f/tb champion spawn wither_skeleton still 90 0&7frozen, looking east");
            return;
        }

        // Positional parse — no flags, just shift by position. Each arg is optional.
        EntityType type = EntityType.ZOMBIE;
        boolean withAI = true;
        // Yaw and pitch stay null unless given. That lets spawn() tell "not given" apart from an
        // explicit 0.
        Float yaw = null;
        Float pitch = null;

        if (args.length >= 3) {
            // Input is uppercased to match enum constant names, so "wither_skeleton" resolves to
            // WITHER_SKELETON.
            try { type = EntityType.valueOf(args[2].toUpperCase(Locale.ROOT)); }
            catch (IllegalArgumentException ex) {
                send(sender, "&cUnknown entity type: &f" + args[2]); return;
            }
        }
        // Rejects types whose entity class is null or is not a LivingEntity, such as ITEM_FRAME.
        // The default ZOMBIE passes.
        if (type.getEntityClass() == null || !LivingEntity.class.isAssignableFrom(type.getEntityClass())) {
            send(sender, "&c" + type + " is not a living mob."); return;
        }
        if (args.length >= 4) {
            String mode = args[3].toLowerCase(Locale.ROOT);
            // "noai" is also accepted for still, though the usage text only lists ai and still.
            if (mode.equals("still") || mode.equals("noai")) withAI = false;
            else if (mode.equals("ai")) withAI = true;
            else { send(sender, "&cMode must be &fai &cor &fstill&c."); return; }
        }
        if (args.length >= 5) {
            try { yaw = Float.parseFloat(args[4]); }
            catch (NumberFormatException ex) { send(sender, "&cYaw must be a number."); return; }
        }
        if (args.length >= 6) {
            try { pitch = Float.parseFloat(args[5]); }
            catch (NumberFormatException ex) { send(sender, "&cPitch must be a number."); return; }
        }

        LivingEntity spawned = plugin.champions().spawn(p.getLocation(), type, withAI, yaw, pitch);
        // spawn() can return null, and this reports that as a failure.
        if (spawned == null) { send(sender, "&cFailed to spawn champion."); return; }

        String details = "&aSpawned &d" + type + "&a champion. AI: " + (withAI ? "&aon" : "&cstill");
        if (yaw != null) details += " &7yaw=&f" + yaw;
        if (pitch != null) details += " &7pitch=&f" + pitch;
        send(sender, details);
    }

    // ---------- /tb purge ----------

    private void purge(CommandSender sender, String[] args) {
        if (!sender.hasPermission("travelbound.admin")) { send(sender, "&cNo permission."); return; }
        if (!(sender instanceof Player p)) { send(sender, "&cPlayer-only."); return; }
        // Both a type and a radius are needed. Any further arguments are ignored.
        if (args.length < 3) {
            send(sender, "&7Usage: &f/tb purge <champions|elites|bosses|scaled|all> <radius>");
            send(sender, "&8Silently removes matching mobs in a radius. No drops, no XP.");
            return;
        }
        String type = args[1].toLowerCase(Locale.ROOT);
        double radius;
        // Negative radii are clamped to 0, and the range check just below then rejects them.
        try { radius = Math.max(0, Double.parseDouble(args[2])); }
        catch (NumberFormatException ex) { send(sender, "&cRadius must be a number."); return; }
        if (radius <= 0 || radius > 500) { send(sender, "&cRadius must be 1-500."); return; }

        int killed = 0;
        // getNearbyEntities searches a box around the player with half-size radius on each axis.
        // Mobs in the corners can be farther than radius away, and the player doing the search is
        // not included.
        for (Entity e : p.getNearbyEntities(radius, radius, radius)) {
            if (!(e instanceof LivingEntity le)) continue;
            // Players are never removed, even if they carry one of the marker keys.
            if (le instanceof Player) continue;
            if (!matchesPurgeType(le, type)) continue;
            // remove() takes the entity out without a death, so no drops or XP come from it.
            le.remove();
            killed++;
        }
        send(sender, "&aPurged &f" + killed + " &amobs &7(&f" + type + "&7, r=&f" + (int) radius + "&7).");
    }

    /**
     * Decides whether a mob falls in a purge category using markers on the entity. Any type string
     * it does not know matches nothing, so such a purge reports 0.
     */
    private boolean matchesPurgeType(LivingEntity le, String type) {
        PersistentDataContainer pdc = le.getPersistentDataContainer();
        // Champions and elites are flagged by BYTE values and tier-scaled mobs by an INTEGER under
        // the plugin's keys. has() checks both the key and the type, so a value of a different
        // type does not count.
        boolean isChampion = pdc.has(plugin.championKey(), PersistentDataType.BYTE);
        boolean isElite    = pdc.has(plugin.eliteKey(),    PersistentDataType.BYTE);
        boolean isScaled   = pdc.has(plugin.tierKey(),     PersistentDataType.INTEGER);

        // A mob counts as a boss in three ways: it has the "tb_world_boss" scoreboard tag, its id
        // from plugin.mythic() has a world boss config entry, or its plain-text custom name
        // matches a configured boss display name.
        boolean isBoss = false;
        if (le.getScoreboardTags().contains("tb_world_boss")) isBoss = true;
        String mmId = plugin.mythic().getMythicMobId(le);
        if (mmId != null && plugin.config().worldBossEntry(mmId) != null) isBoss = true;
        // The name lookup runs only when the cheaper checks found nothing. Serializing strips
        // formatting so the name can be compared as plain text.
        if (!isBoss && le.customName() != null) {
            String plain = PlainTextComponentSerializer
                    .plainText().serialize(le.customName());
            if (plugin.config().worldBossEntryByDisplayName(plain) != null) isBoss = true;
        }

        return switch (type) {
            case "champions" -> isChampion;
            case "elites"    -> isElite;
            case "bosses"    -> isBoss;
            // "scaled" means tier-scaled mobs that are not also a champion, elite or boss, so
            // those keep their own categories.
            case "scaled"    -> isScaled && !isChampion && !isElite && !isBoss;
            // "all" covers any marked mob. Unmarked mobs are never selected by any type.
            case "all"       -> isChampion || isElite || isScaled || isBoss;
            default          -> false;
        };
    }

    // ---------- /tb reload ----------

    private void reload(CommandSender sender) {
        if (!sender.hasPermission("travelbound.admin")) { send(sender, "&cNo permission."); return; }
        // reloadAll() does the reloading. This method only checks the permission and confirms.
        plugin.reloadAll();
        send(sender, "&aTravelbound reloaded.");
    }

    // ---------- /tb give <player> <xp|shards|level> <amount> ----------

    private void give(CommandSender sender, String[] args) {
        if (!sender.hasPermission("travelbound.admin")) { send(sender, "&cNo permission."); return; }
        if (args.length < 4) {
            send(sender, "&cUsage: /tb give <player> <xp|shards|level> <amount>");
            return;
        }
        // The target is looked up by name, so it also works for players who are offline.
        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        long amount;
        // Any long is accepted, including negatives and zero, and is passed on as given.
        try { amount = Long.parseLong(args[3]); }
        catch (NumberFormatException ex) { send(sender, "&cAmount must be a number."); return; }
        String type = args[2].toLowerCase(Locale.ROOT);
        switch (type) {
            case "xp" -> {
                // The old XP is read before adding, so the level service gets both the before and
                // after totals. The after value is computed here as oldXp + amount rather than
                // read back.
                long oldXp = plugin.store().get(target.getUniqueId()).xp();
                plugin.store().addXp(target.getUniqueId(), target.getName(), amount);
                Player online = target.getPlayer();
                if (online != null) {
                    // Only online players get the level-change handling. Offline players just have
                    // their stored XP changed.
                    plugin.levelService().onXpChanged(online, oldXp, oldXp + amount);
                }
            }
            case "shards" -> plugin.store().addShards(target.getUniqueId(), target.getName(), amount);
            case "level" -> {
                // The long amount is narrowed to int, which keeps only the low 32 bits. For
                // example, 4294967297 becomes 1.
                plugin.levelService().setLevel(target.getUniqueId(), target.getName(), (int) amount);
                Player online = target.getPlayer();
                // Reapplies level effects to a player who is online. Offline targets only have the
                // stored level changed.
                if (online != null) plugin.levelService().applyForPlayer(online);
            }
            // An unknown type returns early, so no success message is sent.
            default -> { send(sender, "&cType must be xp, shards, or level."); return; }
        }
        send(sender, "&aGave &f" + amount + " " + type + " &ato &f" + target.getName());
    }

    // ---------- /tb sell ----------

    private void sell(CommandSender sender) {
        // The checks run in order: player, market open, selling allowed, permission. A player
        // without permission in a closed market sees the closed message.
        if (!(sender instanceof Player p)) { send(sender, "&cPlayer-only."); return; }
        if (!plugin.shop().isEnabled()) { send(sender, "&cThe market is closed."); return; }
        if (!plugin.shop().sellEnabled()) { send(sender, "&cSelling is disabled on this server."); return; }
        if (!sender.hasPermission("travelbound.shop.use")) { send(sender, "&cNo permission."); return; }
        plugin.shopSellGui().open(p);
    }

    // ---------- /tb help ----------

    private boolean help(CommandSender sender) {
        send(sender, "&8&m                              ");
        send(sender, "&d&lTravelbound &7commands");
        send(sender, "&f/tb stats &7[player]  &8- &7Show progression stats");
        send(sender, "&f/tb top              &8- &7Top 10 trailblazers");
        send(sender, "&f/tb tier             &8- &7Current tier & buffs");
        send(sender, "&f/tb level &7[player]  &8- &7Your level + XP to next");
        send(sender, "&f/tb prestige         &8- &7Prestige info & confirm flow");
        send(sender, "&f/tb shop &7[category] &8- &7Open the Shard Market");
        send(sender, "&f/tb sell             &8- &7Sell items back for shards");
        send(sender, "&f/tb npc create <shop>  &8- &7Spawn a shopkeeper NPC (admin)");
        send(sender, "&f/tb npc remove        &8- &7Remove nearest shopkeeper NPC (admin)");
        send(sender, "&f/tb npc list          &8- &7List all shopkeeper NPCs (admin)");
        send(sender, "&f/tb reload           &8- &7Reload config (admin)");
        send(sender, "&f/tb give <p> <xp|shards|level> <n>  &8- &7Admin grant");
        send(sender, "&f/tb champion spawn &7[type] [ai|still] [yaw] [pitch]  &8- &7Admin spawn");
        send(sender, "&f/tb purge <type> <radius>  &8- &7Silently remove mobs in a radius (admin)");
        send(sender, "&f/tb shop reload      &8- &7Reload shop.yml (admin)");
        send(sender, "&f/tb shop log <p>     &8- &7Recent purchases (admin)");
        send(sender, "&8&m                              ");
        return true;
    }

    // ---------- /tb shop [category] ----------

    private void shop(CommandSender sender, String[] args) {
        // The admin forms "reload" and "log" are checked before the player check, so the console
        // can use them. A category with either name cannot be opened by argument.
        if (args.length >= 2) {
            String sub = args[1].toLowerCase(Locale.ROOT);
            if (sub.equals("reload")) {
                if (!sender.hasPermission("travelbound.shop.admin")) { send(sender, "&cNo permission."); return; }
                // load() reports success as a boolean, and its details go to the console.
                boolean ok = plugin.shop().load();
                send(sender, ok ? "&aShop reloaded." : "&cShop reload failed - check console.");
                // close any open shop GUIs
                for (Player online : Bukkit.getOnlinePlayers()) {
                    InventoryHolder h = online.getOpenInventory().getTopInventory().getHolder();
                    if (h instanceof ShopGuiBuilder.MainHolder
                            || h instanceof ShopGuiBuilder.CategoryHolder
                            || h instanceof ShopGuiBuilder.ConfirmHolder
                            || h instanceof ShopSellGui.SellHolder) {
                        online.closeInventory();
                    }
                }
                return;
            }
            if (sub.equals("log")) {
                if (!sender.hasPermission("travelbound.shop.admin")) { send(sender, "&cNo permission."); return; }
                if (args.length < 3) { send(sender, "&cUsage: /tb shop log <player>"); return; }
                OfflinePlayer target = Bukkit.getOfflinePlayer(args[2]);
                PurchaseLog log = plugin.shopPurchaseLog();
                // Fetches up to the ten most recent entries for the target, and total() gives the
                // lifetime spend shown in the header.
                List<PurchaseLog.Entry> entries = log.last(target.getUniqueId(), 10);
                send(sender, "&8&m                              ");
                send(sender, "&dShop log &7for &f" + target.getName() + " &7- lifetime spend: &e"
                        + log.total(target.getUniqueId()) + " shards");
                if (entries.isEmpty()) send(sender, "&7No purchases yet.");
                else for (var e : entries) {
                    // The timestamp is printed raw, as stored in the log entry.
                    send(sender, "&7- &f" + e.item() + " &7x for &e" + e.price() + " &7shards &8(ts " + e.ts() + ")");
                }
                send(sender, "&8&m                              ");
                return;
            }
        }

        // Browsing opens an inventory screen, so only players get past this point.
        if (!(sender instanceof Player p)) { send(sender, "&cPlayer-only."); return; }
        if (!plugin.shop().isEnabled()) { send(sender, "&cThe market is closed."); return; }
        if (!sender.hasPermission("travelbound.shop.use")) { send(sender, "&cNo permission."); return; }
        if (args.length >= 2) {
            // The second argument names a category. An unknown one is reported, and a known one
            // opens at page 0.
            ShopCategory cat = plugin.shop().category(args[1]);
            if (cat == null) { send(sender, "&cUnknown category &f" + args[1] + "&c."); return; }
            plugin.shopGui().openCategory(p, cat, 0);
        } else {
            plugin.shopGui().openMain(p);
        }
    }

    // ---------- /tb npc <create|remove|list|nearest> ----------

    private void npc(CommandSender sender, String[] args) {
        // One permission covers all NPC subcommands, including the usage listing.
        if (!sender.hasPermission("travelbound.npc.admin")) { send(sender, "&cNo permission."); return; }
        if (args.length < 2) {
            send(sender, "&7Usage:");
            send(sender, "&f/tb npc create <shop>   &8- &7Spawn an NPC bound to <shop> at your feet");
            send(sender, "&f/tb npc remove          &8- &7Remove the nearest TB NPC within 5 blocks");
            send(sender, "&f/tb npc list            &8- &7List all TB NPCs");
            send(sender, "&f/tb npc nearest         &8- &7Identify the closest TB NPC");
            return;
        }
        String sub = args[1].toLowerCase(Locale.ROOT);
        switch (sub) {
            case "create"  -> npcCreate(sender, args);
            case "remove"  -> npcRemove(sender);
            case "list"    -> npcList(sender);
            case "nearest" -> npcNearest(sender);
            default -> send(sender, "&cUnknown subcommand. Try create / remove / list / nearest.");
        }
    }

    private void npcCreate(CommandSender sender, String[] args) {
        if (!(sender instanceof Player p)) { send(sender, "&cPlayer-only."); return; }
        if (args.length < 3) { send(sender, "&cUsage: /tb npc create <shop>"); return; }
        // NPCs are bound to shop categories. A bad name lists the available category keys to
        // choose from.
        ShopCategory cat = plugin.shop().category(args[2]);
        if (cat == null) {
            send(sender, "&cUnknown shop &f" + args[2] + "&c. Available: &f"
                    + String.join(", ", plugin.shop().categories().keySet()));
            return;
        }
        // spawn() returns null when the entity could not be placed, and the hints below cover that
        // case.
        LivingEntity ent = plugin.npcs().spawn(p, cat);
        if (ent == null) {
            send(sender, "&cFailed to spawn NPC for &f" + cat.id() + "&c.");
            send(sender, "&7Most common cause: WorldGuard &fmob-spawning &7is set to &cdeny &7here.");
            send(sender, "&7Try: &f/rg flag <region> mob-spawning allow &7or move outside the region.");
            return;
        }
        send(sender, "&aSpawned &d" + cat.display() + " &aNPC at your location.");
        send(sender, "&7UUID &f" + ent.getUniqueId());
    }

    private void npcRemove(CommandSender sender) {
        if (!(sender instanceof Player p)) { send(sender, "&cPlayer-only."); return; }
        // Only looks within 5 blocks, a tighter radius than the 32 used by npcNearest.
        LivingEntity le = plugin.npcs().nearest(p, 5.0);
        if (le == null) { send(sender, "&cNo Travelbound NPC within 5 blocks."); return; }
        // The shop id is read before remove(), while the entity still exists.
        String shop = plugin.npcs().shopIdFor(le);
        plugin.npcs().remove(le);
        send(sender, "&aRemoved NPC &7(shop &f" + shop + "&7).");
    }

    private void npcList(CommandSender sender) {
        // Lists stored records, so NPCs in unloaded chunks or other worlds also appear.
        List<NpcRecord> all = plugin.npcs().all();
        send(sender, "&8&m                              ");
        send(sender, "&dTravelbound NPCs &7(&f" + all.size() + "&7)");
        if (all.isEmpty()) send(sender, "&7None placed yet. Try &f/tb npc create blacksmith&7.");
        else {
            int i = 1;
            for (NpcRecord r : all) {
                // The coordinates are cast to int, which truncates toward zero. For example, -3.7
                // prints as -3.
                send(sender, "&f" + (i++) + ". &7shop=&f" + r.shopId()
                        + " &7world=&f" + r.world()
                        + " &7at &f" + (int) r.x() + "&7,&f" + (int) r.y() + "&7,&f" + (int) r.z());
            }
        }
        send(sender, "&8&m                              ");
    }

    private void npcNearest(CommandSender sender) {
        if (!(sender instanceof Player p)) { send(sender, "&cPlayer-only."); return; }
        // The 32-block search is for finding an NPC, not for acting on it. The distance is shown
        // to one decimal.
        LivingEntity le = plugin.npcs().nearest(p, 32.0);
        if (le == null) { send(sender, "&cNo Travelbound NPC within 32 blocks."); return; }
        String shop = plugin.npcs().shopIdFor(le);
        double d = le.getLocation().distance(p.getLocation());
        send(sender, "&dNearest NPC: &7shop=&f" + shop + " &7distance=&f"
                + String.format(Locale.ROOT, "%.1f", d) + " &7blocks");
    }

    // ---------- helpers ----------

    private OfflinePlayer resolveTarget(CommandSender sender, String[] args) {
        // A second argument is always taken as a player name, even when a player names themselves.
        // With none, the sender is the target if it is a player.
        if (args.length >= 2) return Bukkit.getOfflinePlayer(args[1]);
        if (sender instanceof Player p) return p;
        // Only a non-player sender with no name argument reaches here. Callers treat null as
        // "already answered".
        send(sender, "&cConsole must specify a player.");
        return null;
    }

    /**
     * Every message in this class goes through here, so the ampersand color codes in the strings
     * are handled in one place by Text.parse.
     */
    private static void send(CommandSender sender, String legacy) {
        sender.sendMessage(Text.parse(legacy));
    }

    /**
     * Turns a fraction into a whole-number percent string. For example, 0.125 becomes 12.5 and is
     * printed as "13". Locale.ROOT keeps the output the same under any locale.
     */
    private static String pct(double v) {
        return String.format(Locale.ROOT, "%.0f", v * 100);
    }

    /**
     * One decimal with Locale.ROOT, so the separator is always a dot. For example, 1.25 gives
     * "1.3".
     */
    private static String fmt(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }
}
