// Stand-in for the Paper server: the console, which holds every permission.
package standin;

import java.io.PrintStream;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

public final class ConsoleSender implements CommandSender {

    private final PrintStream out;

    ConsoleSender(PrintStream out) { this.out = out; }

    @Override public String getName() { return "CONSOLE"; }
    /**
     * This gives true for any name, while Bukkit leaves a permission that defaults to false denied
     * even for the console.
     */
    @Override public boolean hasPermission(String name) { return true; }
    @Override public boolean isOp() { return true; }
    @Override public void sendMessage(Component message) { out.println("[console] " + StandinServer.plain(message)); }
}
