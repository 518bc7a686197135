// Stand-in for the Paper server API: the server (an Audience of everyone on it, as in Paper).
package org.bukkit;

import java.util.Collection;
import java.util.List;
import net.kyori.adventure.audience.ForwardingAudience;
import net.kyori.adventure.text.Component;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server extends ForwardingAudience {
    Collection<? extends Player> getOnlinePlayers();
    List<World> getWorlds();
    World getWorld(String name);
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    OfflinePlayer getOfflinePlayer(String name);
    Inventory createInventory(InventoryHolder owner, int size, Component title);
    PluginCommand getPluginCommand(String name);
}
