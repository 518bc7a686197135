// Stand-in for the Paper server: an online player, whose every message, title, sound and boss bar is printed.
package standin;

import java.util.Locale;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/**
 * Holds a player's inventory, open view, game mode and op flag; output a client would get is
 * printed instead, and teleports and opened inventories fire fewer events than on Paper.
 */
final class PlayerImpl extends LivingImpl implements Player {

    private final String name;
    private final InventoryImpl.OfPlayer inventory = new InventoryImpl.OfPlayer(this);
    // With nothing open, the view shows the player's crafting grid over their inventory.
    private final InventoryView crafting = new ViewImpl(new InventoryImpl(5, this, Component.text("Crafting")), this);
    private InventoryView view = crafting;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean op, online;

    // Bars this player sees print their later changes too.
    private final BossBar.Listener barListener = new BossBar.Listener() {
        @Override public void bossBarNameChanged(BossBar bar, Component oldName, Component newName) { print("bossbar", describe(bar)); }
        @Override public void bossBarProgressChanged(BossBar bar, float oldProgress, float newProgress) { print("bossbar", describe(bar)); }
        @Override public void bossBarColorChanged(BossBar bar, BossBar.Color oldColor, BossBar.Color newColor) { print("bossbar", describe(bar)); }
    };

    PlayerImpl(StandinServer server, String name, Location spawn) {
        super(server, EntityType.PLAYER, spawn, StandinServer.offlineUuid(name));
        this.name = name;
    }

    void setOnline(boolean online) {
        this.online = online;
        setValid(online);
    }

    void respawn(Location at) {
        setDead(false);
        setHealth(maxHealth());
        teleport(at);
    }

    private void print(String kind, String text) { server.out().println("[" + name + " " + kind + "] " + text); }

    private static String describe(BossBar bar) {
        return StandinServer.plain(bar.name()) + " " + String.format(Locale.ROOT, "%.2f", bar.progress()) + " " + bar.color();
    }

    @Override public void sendMessage(Component message) { print("msg", StandinServer.plain(message)); }
    @Override public void sendActionBar(Component message) { print("actionbar", StandinServer.plain(message)); }

    @Override
    public void showTitle(Title title) {
        print("title", StandinServer.plain(title.title()) + " | " + StandinServer.plain(title.subtitle()));
    }

    @Override
    public void showBossBar(BossBar bar) {
        bar.addListener(barListener);
        print("bossbar", "show " + describe(bar));
    }

    @Override
    public void hideBossBar(BossBar bar) {
        bar.removeListener(barListener);
        print("bossbar", "hide " + describe(bar));
    }

    /**
     * The location is ignored here, whereas Paper plays the sound at that position.
     */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        print("sound", sound + " " + volume + " " + pitch);
    }

    /**
     * No PlayerTeleportEvent fires here, so this always returns true; Paper fires that event first
     * and returns false when it is cancelled.
     */
    @Override
    public boolean teleport(Location to) {
        World from = getWorld();
        super.teleport(to);
        if (from != to.getWorld()) server.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
        return true;
    }

    @Override public String getName() { return name; }
    @Override public boolean hasPermission(String permission) { return server.permitted(permission, op); }
    @Override public boolean isOp() { return op; }
    @Override public void setOp(boolean value) { op = value; }
    @Override public boolean isOnline() { return online; }
    @Override public Player getPlayer() { return online ? this : null; }
    @Override public PlayerInventory getInventory() { return inventory; }
    @Override public InventoryView getOpenInventory() { return view; }
    @Override public GameMode getGameMode() { return gameMode; }
    @Override public void setGameMode(GameMode mode) { gameMode = mode; }

    /**
     * No InventoryOpenEvent fires here; on Paper a cancelled open event keeps the old view and
     * this returns null.
     */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        view = new ViewImpl(inventory, this);
        return view;
    }

    @Override
    public void closeInventory() {
        if (view == crafting) return;
        InventoryView closing = view;
        view = crafting;
        server.getPluginManager().callEvent(new InventoryCloseEvent(closing));
    }
}
