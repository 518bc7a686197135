// Stand-in for the Paper server API: an online player.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    void playSound(Location location, Sound sound, float volume, float pitch);
    void setOp(boolean value);
}
