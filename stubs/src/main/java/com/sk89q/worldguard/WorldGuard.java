// Stand-in for WorldGuard: the platform holding the flag registry and the region container.
package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;
import com.sk89q.worldguard.protection.flags.Flag;
import com.sk89q.worldguard.protection.flags.registry.FlagConflictException;
import com.sk89q.worldguard.protection.flags.registry.FlagRegistry;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import org.bukkit.plugin.Plugin;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class WorldGuard {

    private static WorldGuard instance;

    private final FlagRegistry flagRegistry;
    private final WorldGuardPlatform platform;

    private WorldGuard(Plugin owner) {
        this.flagRegistry = new Registry(owner);
        RegionContainer container = new RegionContainer() { };
        this.platform = () -> container;
    }

    /** Called by the WorldGuard plug-in: every new plug-in gets empty flags and regions. */
    public static void start(Plugin owner) { instance = new WorldGuard(owner); }

    public static WorldGuard getInstance() { return instance; }

    public FlagRegistry getFlagRegistry() { return flagRegistry; }

    public WorldGuardPlatform getPlatform() { return platform; }

    private static final class Registry implements FlagRegistry {
        private final Plugin owner;
        private final Map<String, Flag<?>> flags = new HashMap<>();

        Registry(Plugin owner) { this.owner = owner; }

        @Override
        public void register(Flag<?> flag) {
            // As in WorldGuard, flags must be in place before regions load at enable time.
            if (owner.isEnabled()) throw new IllegalStateException("New flags cannot be registered at this time");
            String key = flag.getName().toLowerCase(Locale.ROOT);
            if (flags.containsKey(key)) throw new FlagConflictException("A flag already exists by the name " + flag.getName());
            flags.put(key, flag);
        }

        @Override
        public Flag<?> get(String name) { return flags.get(name.toLowerCase(Locale.ROOT)); }
    }
}
