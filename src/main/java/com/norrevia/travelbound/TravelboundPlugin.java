/*
 * Bukkit plugin entry point that builds every service in onEnable, wires listeners and the tb
 * command to them, and tears them down in onDisable. Services, listeners and the command receive
 * the plugin itself and reach each other through the accessors at the bottom, so the plugin acts
 * as the shared registry. Construction order matters: a service that calls an accessor while being
 * constructed sees only fields assigned above it. reloadAll re-reads configuration and rebuilds
 * only the display tasks. It assumes onEnable has completed.
 */
package com.norrevia.travelbound;

import com.norrevia.travelbound.command.TBCommand;
import com.norrevia.travelbound.config.ConfigManager;
import com.norrevia.travelbound.display.HudTask;
import com.norrevia.travelbound.display.TierBossBar;
import com.norrevia.travelbound.hook.MythicMobsHook;
import com.norrevia.travelbound.hook.WorldGuardHook;
import com.norrevia.travelbound.level.LevelCurve;
import com.norrevia.travelbound.level.LevelService;
import com.norrevia.travelbound.listener.AdvancementListener;
import com.norrevia.travelbound.listener.BossStatsApplier;
import com.norrevia.travelbound.listener.MobScalingListener;
import com.norrevia.travelbound.listener.PlayerLifecycleListener;
import com.norrevia.travelbound.listener.RewardListener;
import com.norrevia.travelbound.prestige.PrestigeService;
import com.norrevia.travelbound.scaling.ChampionService;
import com.norrevia.travelbound.shop.DynamicPricing;
import com.norrevia.travelbound.shop.PurchaseLog;
import com.norrevia.travelbound.shop.ShopGuiBuilder;
import com.norrevia.travelbound.shop.ShopListener;
import com.norrevia.travelbound.shop.ShopManager;
import com.norrevia.travelbound.shop.ShopSellGui;
import com.norrevia.travelbound.shop.npc.NpcListener;
import com.norrevia.travelbound.shop.npc.NpcManager;
import com.norrevia.travelbound.store.ProgressionStore;
import com.norrevia.travelbound.tier.TierCalculator;

import java.io.File;
import java.util.Objects;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Travelbound plugin lifecycle.
 * Owns service instances and exposes them for command and listener wiring.
 */
public final class TravelboundPlugin extends JavaPlugin {

    /**
     * All fields except worldGuardHook stay null until onEnable assigns them, so accessors called
     * earlier return null.
     */
    private ConfigManager configManager;
    private TierCalculator tierCalculator;
    private LevelCurve levelCurve;
    private LevelService levelService;
    private PrestigeService prestigeService;
    private ProgressionStore store;
    private MythicMobsHook mythicHook;
    private ChampionService championService;
    private WorldGuardHook worldGuardHook;
    private HudTask hudTask;
    private TierBossBar bossBar;

    private ShopManager shop;
    private ShopGuiBuilder shopGui;
    private ShopSellGui shopSellGui;
    private PurchaseLog shopPurchaseLog;
    private DynamicPricing dynamicPricing;
    private NpcManager npcManager;

    /**
     * Keys are created once in onEnable under this plugin's namespace, so each name maps to the
     * same key on every start.
     */
    private NamespacedKey tierKey;
    private NamespacedKey eliteKey;
    private NamespacedKey championKey;
    private NamespacedKey shardKey;
    private NamespacedKey shopNpcKey;

    @Override
    public void onLoad() {
        // Register WorldGuard flags during load.
        worldGuardHook = new WorldGuardHook(this);
        // The hook is built here rather than in onEnable, so worldGuard() is already non-null when
        // onEnable runs.
        worldGuardHook.registerFlagsIfPossible();
    }

    @Override
    public void onEnable() {
        saveDefaultConfig();
        // If the folder cannot be created, startup only logs a warning and continues; later writes
        // of data.yml into it may then fail.
        if (!getDataFolder().exists()) {
            if (!getDataFolder().mkdirs()) {
                getLogger().warning("Could not create plugin data folder.");
            }
        }

        this.tierKey = new NamespacedKey(this, "tier");
        this.eliteKey = new NamespacedKey(this, "elite");
        this.championKey = new NamespacedKey(this, "champion");
        this.shardKey = new NamespacedKey(this, "tb_shard");
        this.shopNpcKey = new NamespacedKey(this, "tb_shop_npc");

        // ConfigManager must exist first because TierCalculator and LevelCurve take it in their
        // constructors.
        this.configManager = new ConfigManager(this);
        this.tierCalculator = new TierCalculator(configManager);
        this.levelCurve = new LevelCurve(configManager);

        File db = new File(getDataFolder(), "data.yml");
        this.store = new ProgressionStore(db, getLogger());

        // These services get the plugin, not individual dependencies, so configManager, the curves
        // and the store must already be assigned above.
        this.levelService = new LevelService(this);
        this.prestigeService = new PrestigeService(this);
        this.mythicHook = new MythicMobsHook(this);
        this.championService = new ChampionService(this);

        // Listeners are registered before the shop services below are constructed, so shop() and
        // related accessors are still null at this point.
        getServer().getPluginManager().registerEvents(new MobScalingListener(this), this);
        getServer().getPluginManager().registerEvents(new RewardListener(this), this);
        getServer().getPluginManager().registerEvents(new PlayerLifecycleListener(this), this);
        getServer().getPluginManager().registerEvents(new AdvancementListener(this), this);
        getServer().getPluginManager().registerEvents(new BossStatsApplier(this), this);

        this.dynamicPricing = new DynamicPricing(this);
        this.shopPurchaseLog = new PurchaseLog(this);
        this.shop = new ShopManager(this);
        this.shopGui = new ShopGuiBuilder(this);
        this.shopSellGui = new ShopSellGui(this);
        this.npcManager = new NpcManager(this);
        getServer().getPluginManager().registerEvents(new ShopListener(this), this);
        getServer().getPluginManager().registerEvents(new NpcListener(this), this);
        // Only worlds already loaded at enable time are indexed here.
        for (World w : Bukkit.getWorlds()) {
            npcManager.reindexWorld(w);
        }

        // If plugin.yml declares no tb command, getCommand returns null and this throws, ending
        // onEnable before the HUD and player steps below.
        Objects.requireNonNull(getCommand("tb")).setExecutor(new TBCommand(this));

        // Each display task is created only when its setting is on; otherwise the field stays
        // null, and onDisable and reloadAll check for that.
        if (configManager.isActionBarEnabled()) {
            this.hudTask = new HudTask(this);
            hudTask.start();
        }
        if (configManager.isBossBarEnabled()) {
            this.bossBar = new TierBossBar(this);
            bossBar.start();
        }

        // Players already online at enable time, for example after a server reload, get their
        // level and prestige applied here.
        for (Player p : Bukkit.getOnlinePlayers()) {
            levelService.applyForPlayer(p);
            prestigeService.applyForPlayer(p);
        }

        // Periodic persistence
        getServer().getScheduler().runTaskTimer(this, () -> {
            if (store != null) store.save();
        }, 6000L, 6000L);

        logStartup();
    }

    @Override
    public void onDisable() {
        // Every step checks for null because onEnable may have stopped partway, leaving later
        // fields unassigned.
        if (hudTask != null) hudTask.stop();
        if (bossBar != null) bossBar.stop();
        // Per-player effects are cleared while the services still exist, and before the store is
        // closed below.
        if (levelService != null) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                levelService.clearForPlayer(p);
            }
        }
        if (prestigeService != null) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                prestigeService.clearForPlayer(p);
            }
        }
        // The store is closed before the shop log, pricing and NPC data are saved. All four are
        // saved even when the displays were never started.
        if (store != null) store.close();
        if (shopPurchaseLog != null) shopPurchaseLog.save();
        if (dynamicPricing != null) dynamicPricing.save();
        if (npcManager != null) npcManager.save();
    }

    /**
     * Config, shop data and the display tasks are reloaded. The calculators, the store and the
     * listeners are kept. levelService and prestigeService are used without null checks, so this
     * needs a completed onEnable.
     */
    public void reloadAll() {
        reloadConfig();
        configManager.reload();
        if (shop != null) shop.load();
        // Each task is stopped and set to null before it might be recreated, so turning a display
        // off in config leaves no task running.
        if (hudTask != null) { hudTask.stop(); hudTask = null; }
        if (bossBar != null) { bossBar.stop(); bossBar = null; }
        if (configManager.isActionBarEnabled()) {
            this.hudTask = new HudTask(this);
            hudTask.start();
        }
        if (configManager.isBossBarEnabled()) {
            this.bossBar = new TierBossBar(this);
            bossBar.start();
        }
        for (Player p : Bukkit.getOnlinePlayers()) {
            levelService.applyForPlayer(p);
            prestigeService.applyForPlayer(p);
        }
    }

    private void logStartup() {
        // A world whitelist that is empty means the plugin acts in no world. This case gets a
        // warning instead of the normal startup line. Example: whitelist mode on with
        // worlds.whitelist empty.
        boolean noWorlds = configManager.isWhitelistMode() && configManager.whitelistEmpty();
        if (noWorlds) {
            getLogger().warning("Travelbound is loaded but no worlds are whitelisted. Edit plugins/Travelbound/config.yml -> worlds.whitelist (e.g. add 'TravelBound') and run /tb reload.");
        } else {
            // The log reports whether MythicMobs integration is active, based on the hook's
            // availability check.
            getLogger().info("Travelbound enabled. World mode=" + configManager.worldMode()
                    + ". MythicMobs hook=" + (mythicHook.isAvailable() ? "ACTIVE" : "absent") + ".");
        }
    }

    // ---------- Accessors ----------

    public ConfigManager config() { return configManager; }
    /**
     * Accessors return the current field values with no checks; the display tasks are not exposed.
     */
    public TierCalculator tiers() { return tierCalculator; }
    public LevelCurve levels() { return levelCurve; }
    public LevelService levelService() { return levelService; }
    public PrestigeService prestige() { return prestigeService; }
    public ProgressionStore store() { return store; }
    public MythicMobsHook mythic() { return mythicHook; }
    public ChampionService champions() { return championService; }
    public WorldGuardHook worldGuard() { return worldGuardHook; }
    public NamespacedKey tierKey() { return tierKey; }
    public NamespacedKey eliteKey() { return eliteKey; }
    public NamespacedKey championKey() { return championKey; }

    public ShopManager shop() { return shop; }
    public ShopGuiBuilder shopGui() { return shopGui; }
    public ShopSellGui shopSellGui() { return shopSellGui; }
    public PurchaseLog shopPurchaseLog() { return shopPurchaseLog; }
    public DynamicPricing pricing() { return dynamicPricing; }
    public NpcManager npcs() { return npcManager; }
    public NamespacedKey shardKey() { return shardKey; }
    public NamespacedKey shopNpcKey() { return shopNpcKey; }
}
