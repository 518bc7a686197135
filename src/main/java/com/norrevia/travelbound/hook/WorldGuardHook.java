package com.norrevia.travelbound.hook;

import com.norrevia.travelbound.TravelboundPlugin;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.flags.registry.FlagConflictException;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.protection.regions.RegionQuery;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Optional WorldGuard integration. Registers five state flags
 * under the names {@code tb-scaling}, {@code tb-champions},
 * {@code tb-trial-elite}, {@code tb-bosses}, and {@code tb-xp}, all
 * defaulting to ALLOW. When WorldGuard isn't loaded or the flags could
 * not be registered, all checks return {@code true}.
 *
 * <p>A check returns {@code false} only when the queried state at the
 * location is DENY.
 */
public final class WorldGuardHook {

    public static final String FLAG_SCALING = "tb-scaling";
    public static final String FLAG_CHAMPIONS = "tb-champions";
    public static final String FLAG_TRIAL_ELITE = "tb-trial-elite";
    public static final String FLAG_BOSSES = "tb-bosses";
    public static final String FLAG_XP = "tb-xp";

    private final TravelboundPlugin plugin;
    private boolean available;

    private StateFlag flagScaling;
    private StateFlag flagChampions;
    private StateFlag flagTrialElite;
    private StateFlag flagBosses;
    private StateFlag flagXp;

    public WorldGuardHook(TravelboundPlugin plugin) { this.plugin = plugin; }

    public boolean isAvailable() { return available; }

    /**
     * Register the five TB flags. No-op if WorldGuard isn't installed.
     */
    public void registerFlagsIfPossible() {
        // WorldGuard classes are first used past this check, so a server without WorldGuard leaves
        // the hook unavailable.
        if (Bukkit.getPluginManager().getPlugin("WorldGuard") == null) {
            return;
        }
        try {
            // If the registry rejects a flag, for example once WorldGuard has enabled, the error
            // lands in the catch below.
            FlagRegistry registry = WorldGuard.getInstance().getFlagRegistry();
            flagScaling = registerOrReuse(registry, FLAG_SCALING);
            flagChampions = registerOrReuse(registry, FLAG_CHAMPIONS);
            flagTrialElite = registerOrReuse(registry, FLAG_TRIAL_ELITE);
            flagBosses = registerOrReuse(registry, FLAG_BOSSES);
            flagXp = registerOrReuse(registry, FLAG_XP);
            // This is set only after all five flags resolve. A failure partway leaves available
            // false, and every check then returns true.
            this.available = true;
            plugin.getLogger().info("WorldGuard detected - registered custom flags "
                    + "tb-scaling, tb-champions, tb-trial-elite, tb-bosses, tb-xp.");
        } catch (Throwable t) {
            // A failed registration disables every check rather than leaving some flags active.
            this.available = false;
            plugin.getLogger().warning("WorldGuard flag registration failed: " + t.getMessage());
        }
    }

    private StateFlag registerOrReuse(FlagRegistry registry, String name) {
        // Passing true makes the flag default to ALLOW.
        StateFlag fresh = new StateFlag(name, true);
        try {
            registry.register(fresh);
            return fresh;
        } catch (FlagConflictException ex) {
            // Reuse the earlier registration so the flag identity matches.
            Flag<?> existing = registry.get(name);
            if (existing instanceof StateFlag sf) {
                return sf;
            }
            // A same-named flag of another type cannot be reused, so the error aborts all
            // registration.
            throw ex;
        }
    }

    /**
     * Returns true unless WorldGuard is loaded and the location sits
     * inside a region that sets {@code flagName} to DENY.
     */
    public boolean isAllowed(Location loc, String flagName) {
        // A null location counts as allowed.
        if (!available || loc == null) return true;
        StateFlag flag = flagByName(flagName);
        // An unrecognised flag name counts as allowed.
        if (flag == null) return true;
        try {
            RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
            RegionQuery query = container.createQuery();
            // The query has no player, so region group settings on the flag are evaluated without
            // membership.
            StateFlag.State state = query.queryState(BukkitAdapter.adapt(loc), (LocalPlayer) null, flag);
            // Only an explicit DENY blocks; ALLOW or no value passes.
            return state != StateFlag.State.DENY;
        } catch (Throwable t) {
            // Query errors count as allowed.
            return true;
        }
    }

    /**
     * Player-aware variant: the query is made on behalf of the given
     * player (or no player when {@code player} is null).
     */
    public boolean isAllowedFor(Player player, Location loc, String flagName) {
        if (!available || loc == null) return true;
        StateFlag flag = flagByName(flagName);
        if (flag == null) return true;
        try {
            RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
            RegionQuery query = container.createQuery();
            // Wrapping the player lets member and owner group settings on the flag affect the
            // result.
            LocalPlayer lp = player == null ? null : WorldGuardPlugin.inst().wrapPlayer(player);
            StateFlag.State state = query.queryState(BukkitAdapter.adapt(loc), lp, flag);
            return state != StateFlag.State.DENY;
        } catch (Throwable t) {
            return true;
        }
    }

    private StateFlag flagByName(String name) {
        // Must list every FLAG_ constant; any name missing here is always allowed.
        return switch (name) {
            case FLAG_SCALING -> flagScaling;
            case FLAG_CHAMPIONS -> flagChampions;
            case FLAG_TRIAL_ELITE -> flagTrialElite;
            case FLAG_BOSSES -> flagBosses;
            case FLAG_XP -> flagXp;
            default -> null;
        };
    }

}
