// Stand-in for the Paper server API: a player who may be offline.
package org.bukkit;

import java.util.UUID;
import org.bukkit.entity.Player;

public interface OfflinePlayer {
    UUID getUniqueId();
    String getName();
    Player getPlayer();
    boolean isOnline();
}
