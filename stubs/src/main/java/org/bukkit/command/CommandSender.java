// Stand-in for the Paper server API: who runs a command (an Audience, as in Paper).
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    String getName();
    boolean hasPermission(String name);
    boolean isOp();
}
