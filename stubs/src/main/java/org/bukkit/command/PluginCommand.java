// Stand-in for the Paper server API: a command a plug-in declares in plugin.yml.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    public CommandExecutor getExecutor() { return executor; }

    public Plugin getPlugin() { return owner; }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // With no executor set this gives false; Bukkit falls back to the owning plug-in.
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
