// Stand-in for MythicMobs: the plug-in named MythicMobs.
package io.lumine.mythic.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

public class MythicBukkit extends JavaPlugin {

    private static MythicBukkit instance;

    private final BukkitAPIHelper apiHelper = new BukkitAPIHelper();

    public MythicBukkit() { instance = this; }

    public static MythicBukkit inst() { return instance; }

    public BukkitAPIHelper getAPIHelper() { return apiHelper; }
}
