// Stand-in for the Paper server: worlds, players, plug-ins, commands, events and ticks in one process.
package standin;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.stream.Stream;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Holds worlds, players, plug-ins and the commands read from plugin.yml; nothing advances unless
 * tick is called, and deaths, damage and clicks happen only when their methods are called.
 */
public final class StandinServer implements Server {

    private final File root;
    private final PrintStream out;
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Events events = new Events(plugins);
    private final Scheduler scheduler = new Scheduler();
    private final ConsoleSender console;
    private final Map<String, StandinWorld> worlds = new LinkedHashMap<>();
    private final Map<String, PlayerImpl> players = new LinkedHashMap<>();
    private final Map<Integer, EntityImpl> entities = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new LinkedHashMap<>();
    private int nextEntityId = 1;

    public StandinServer(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        this.console = new ConsoleSender(out);
        root.mkdirs();
        Logger rootLogger = Logger.getLogger("");
        for (Handler h : rootLogger.getHandlers()) rootLogger.removeHandler(h);
        rootLogger.addHandler(new Handler() {
            @Override public void publish(LogRecord r) {
                out.println("[" + r.getLevel() + "] [" + r.getLoggerName() + "] " + new SimpleFormatter().formatMessage(r));
                if (r.getThrown() != null) r.getThrown().printStackTrace(out);
            }
            @Override public void flush() { out.flush(); }
            @Override public void close() { }
        });
        worlds.put("world", new StandinWorld(this, "world"));
        Bukkit.setServer(this);
    }

    // ---------- plug-ins ----------

    public void addPlugin(JavaPlugin plugin, String name) {
        plugin.init(this, name, new File(root, "plugins/" + name));
        plugins.add(plugin);
    }

    /** Loads the plug-in whose plugin.yml is on the class path, as the server's plug-in loader does. */
    @SuppressWarnings("unchecked")
    public void loadPluginYml() {
        try (InputStream in = StandinServer.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("plugin.yml not on the class path");
            Map<String, Object> yml = new Yaml().load(in);
            String name = String.valueOf(yml.get("name"));
            JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(yml.get("main")))
                    .getDeclaredConstructor().newInstance();
            Map<String, Object> cmds = (Map<String, Object>) yml.getOrDefault("commands", Map.of());
            for (Map.Entry<String, Object> c : cmds.entrySet()) {
                PluginCommand cmd = new PluginCommand(c.getKey(), plugin);
                commands.put(c.getKey().toLowerCase(Locale.ROOT), cmd);
                // Aliases are registered as plain names; unlike Bukkit, no plugin-name:command
                // prefixed form is added.
                if (c.getValue() instanceof Map<?, ?> m && m.get("aliases") instanceof List<?> aliases) {
                    for (Object a : aliases) commands.put(String.valueOf(a).toLowerCase(Locale.ROOT), cmd);
                }
            }
            Map<String, Object> perms = (Map<String, Object>) yml.getOrDefault("permissions", Map.of());
            for (Map.Entry<String, Object> p : perms.entrySet()) {
                Object def = p.getValue() instanceof Map<?, ?> m ? m.get("default") : null;
                // Only each permission's default is read, never its children; Bukkit reads values
                // such as !operator, notoperator, !admin and notadmin as not op, but here they
                // fall through to op in permitted.
                permissionDefaults.put(p.getKey(), def == null ? "op" : String.valueOf(def).toLowerCase(Locale.ROOT));
            }
            addPlugin(plugin, name);
        } catch (Exception e) {
            throw new IllegalStateException("Could not load plugin.yml", e);
        }
    }

    public void enablePlugins() {
        for (JavaPlugin p : plugins) p.onLoad();
        for (JavaPlugin p : plugins) {
            p.setEnabled(true);
            try {
                p.onEnable();
            } catch (RuntimeException | LinkageError e) {
                p.getLogger().log(Level.SEVERE, "Error occurred while enabling " + p.getName(), e);
                p.setEnabled(false);
            }
        }
    }

    public void shutdown() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            JavaPlugin p = plugins.get(i);
            if (!p.isEnabled()) continue;
            p.onDisable();
            p.setEnabled(false);
            scheduler.cancelTasks(p);
        }
    }

    /** Bukkit's rules: default true, false, op or not op; a permission plugin.yml does not name is op-only. */
    boolean permitted(String permission, boolean op) {
        String def = permissionDefaults.getOrDefault(permission, "op");
        return switch (def) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "!op", "notop" -> !op;
            default -> op;
        };
    }

    // ---------- ticks and commands ----------

    public void tick() { scheduler.tick(); }

    public void tick(int n) { for (int i = 0; i < n; i++) tick(); }

    public boolean dispatch(CommandSender sender, String line) {
        String[] parts = line.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand cmd = commands.get(parts[0].toLowerCase(Locale.ROOT));
        if (cmd == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        try {
            return cmd.execute(sender, parts[0], args);
        } catch (RuntimeException e) {
            cmd.getPlugin().getLogger().log(Level.SEVERE,
                    "Unhandled exception executing command '" + line.trim() + "'", e);
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command"));
            return false;
        }
    }

    public ConsoleSender getConsoleSender() { return console; }

    public PrintStream out() { return out; }

    // ---------- players ----------

    /** A returning player keeps the entity (inventory, attributes) as the server's player data would. */
    public Player join(String name, boolean op) {
        PlayerImpl p = players.computeIfAbsent(name.toLowerCase(Locale.ROOT),
                k -> new PlayerImpl(this, name, worlds.get("world").getSpawnLocation()));
        p.setOp(op);
        p.setOnline(true);
        events.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    public void quit(Player player) {
        events.callEvent(new PlayerQuitEvent(player));
        player.closeInventory();
        ((PlayerImpl) player).setOnline(false);
    }

    public Player player(String name) {
        PlayerImpl p = players.get(name.toLowerCase(Locale.ROOT));
        return p != null && p.isOnline() ? p : null;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values().stream().filter(PlayerImpl::isOnline).toList();
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = player(name);
        return online != null ? online : new Offline(name, offlineUuid(name));
    }

    static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private record Offline(String getName, UUID getUniqueId) implements OfflinePlayer {
        @Override public Player getPlayer() {
            return Bukkit.getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(getUniqueId))
                    .findFirst().orElse(null);
        }
        @Override public boolean isOnline() { return getPlayer() != null; }
    }

    @Override
    public Iterable<? extends Audience> audiences() {
        List<Audience> all = new ArrayList<>();
        all.add(console);
        all.addAll(getOnlinePlayers());
        return all;
    }

    // ---------- what the game does to entities ----------

    /** A death with its event; uncancelled, the drops go to the killer (or the ground) and the mob is gone. */
    public void kill(LivingEntity entity, Player killer) {
        if (entity instanceof Player p) { die(p); return; }
        entity.setKiller(killer);
        EntityDeathEvent event = new EntityDeathEvent(entity, LivingImpl.drops(entity.getType()));
        ((LivingImpl) entity).setDead(true);
        events.callEvent(event);
        if (event.isCancelled()) { ((LivingImpl) entity).setDead(false); return; }
        // Drops go into the killer's inventory, with any overflow at the killer's feet; in the
        // game they fall at the mob's position.
        for (ItemStack drop : event.getDrops()) {
            if (killer == null) { entity.getWorld().dropItem(entity.getLocation(), drop); continue; }
            killer.getInventory().addItem(drop).values()
                    .forEach(left -> killer.getWorld().dropItem(killer.getLocation(), left));
        }
        entity.remove();
    }

    /** Death, then respawn at the world spawn with full health. */
    public void die(Player player) {
        PlayerImpl p = (PlayerImpl) player;
        // On Paper the death event lists the dropped inventory and the player respawns only when
        // they choose to; here the drop list is empty, the inventory stays and respawn is
        // immediate.
        p.setDead(true);
        events.callEvent(new PlayerDeathEvent(p, new ArrayList<>()));
        p.respawn(worlds.get("world").getSpawnLocation());
        events.callEvent(new PlayerRespawnEvent(p));
    }

    /** Damage with its event; lowers health unless cancelled, killing at zero. */
    public void damage(Entity entity, double amount) {
        EntityDamageEvent event = new EntityDamageEvent(entity, amount);
        events.callEvent(event);
        if (event.isCancelled() || !(entity instanceof LivingImpl le)) return;
        if (le.getHealth() - amount <= 0) { kill(le, null); return; }
        le.setHealth(le.getHealth() - amount);
    }

    /** A click with its event; uncancelled, the stack moves over as a shift-click does. */
    public void click(Player player, int rawSlot) {
        InventoryView view = player.getOpenInventory();
        InventoryClickEvent event = new InventoryClickEvent(view, rawSlot);
        events.callEvent(event);
        ItemStack item = view.getItem(rawSlot);
        if (event.isCancelled() || item == null || item.getType().isAir()) return;
        int topSize = view.getTopInventory().getSize();
        Inventory from = rawSlot < topSize ? view.getTopInventory() : view.getBottomInventory();
        Inventory to = rawSlot < topSize ? view.getBottomInventory() : view.getTopInventory();
        int slot = rawSlot < topSize ? rawSlot : rawSlot - topSize;
        ItemStack left = to.addItem(item.clone()).get(0);
        from.setItem(slot, left);
    }

    // ---------- worlds and entities ----------

    public World createWorld(String name) {
        StandinWorld w = worlds.get(name);
        if (w != null) return w;
        w = new StandinWorld(this, name);
        worlds.put(name, w);
        events.callEvent(new WorldLoadEvent(w));
        return w;
    }

    @Override public List<World> getWorlds() { return new ArrayList<>(worlds.values()); }

    @Override public World getWorld(String name) { return worlds.get(name); }

    /** Mobs and items count 1, 2, 3… for the console; players, named there instead, count -1, -2… */
    int register(EntityImpl e) {
        // Paper gives players positive entity ids like any other entity; here they are numbered
        // negatively and left out of the id map.
        if (e instanceof PlayerImpl) return -1 - players.size();
        entities.put(nextEntityId, e);
        return nextEntityId++;
    }

    public Entity entityById(int id) { return entities.get(id); }

    List<Entity> entitiesIn(World world) {
        return Stream.concat(players.values().stream(), entities.values().stream())
                .filter(e -> e.isValid() && e.getWorld() == world).map(e -> (Entity) e).toList();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new InventoryImpl(size, owner, title);
    }

    @Override public Events getPluginManager() { return events; }

    @Override public Scheduler getScheduler() { return scheduler; }

    @Override public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase(Locale.ROOT)); }

    static String plain(Component c) {
        return c == null ? "" : PlainTextComponentSerializer.plainText().serialize(c);
    }
}
