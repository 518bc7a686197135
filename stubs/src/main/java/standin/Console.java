// Stand-in for the Paper server: its console, where each line is a command or a verb that does what a player or the game would.
package standin;

import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.papermc.paper.advancement.AdvancementDisplay;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason;
import org.bukkit.event.player.PlayerAdvancementDoneEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class Console {

    private record Adv(NamespacedKey getKey, AdvancementDisplay getDisplay) implements Advancement { }

    private record Display(AdvancementDisplay.Frame frame, Component title) implements AdvancementDisplay { }

    private final StandinServer server;
    private final PrintStream out;
    private boolean stopped;

    /** Boots a server in root with the chosen stand-in plug-ins, then the plug-in named by plugin.yml. */
    public Console(File root, PrintStream out, boolean worldGuard, boolean mythic) {
        this.out = out;
        this.server = new StandinServer(root, out);
        if (worldGuard) server.addPlugin(new WorldGuardPlugin(), "WorldGuard");
        if (mythic) server.addPlugin(new MythicBukkit(), "MythicMobs");
        server.loadPluginYml();
        server.enablePlugins();
    }

    public static void main(String[] args) throws IOException {
        Console console = new Console(new File("run"), System.out, true, true);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Piped lines are echoed so the transcript shows what each answer was for.
        boolean piped = System.console() == null;
        for (String l; !console.stopped && (l = in.readLine()) != null; ) {
            if (piped) System.out.println("> " + l);
            console.line(l);
        }
        console.stop();
    }

    public StandinServer server() { return server; }

    public void stop() {
        if (stopped) return;
        stopped = true;
        server.shutdown();
    }

    /** Runs one line, then one server tick. */
    public void line(String line) {
        if (stopped) return;
        String[] a = line.trim().split("\\s+");
        try {
            run(a, line.trim());
        } catch (ArrayIndexOutOfBoundsException e) {
            say("missing arguments for " + a[0]);
        } catch (IllegalArgumentException e) {
            say("error: " + e.getMessage());
        }
        // Each console line is followed by exactly one server tick, while a real server ticks on
        // its own clock whether or not anything is typed.
        if (!stopped) server.tick();
    }

    private void run(String[] a, String line) {
        Player p;
        Entity e;
        switch (a[0].toLowerCase(Locale.ROOT)) {
            case "" -> { }
            case "join" -> {
                if (server.player(a[1]) != null) say(a[1] + " is already online");
                else server.join(a[1], a.length > 2 && a[2].equalsIgnoreCase("op"));
            }
            case "quit" -> { if ((p = player(a[1])) != null) server.quit(p); }
            case "as" -> { if ((p = player(a[1])) != null) server.dispatch(p, rest(line, 2)); }
            case "tp" -> {
                if ((p = player(a[1])) == null) return;
                World w = a.length > 5 ? server.getWorld(a[5]) : p.getWorld();
                if (w == null) { say("no world " + a[5]); return; }
                Location l = p.getLocation();
                p.teleport(new Location(w, num(a[2]), num(a[3]), num(a[4]), l.getYaw(), l.getPitch()));
            }
            case "world" -> server.createWorld(a[1]);
            case "give" -> {
                if ((p = player(a[1])) == null) return;
                Material m = Material.matchMaterial(a[2]);
                if (m == null) { say("no material " + a[2]); return; }
                Player to = p;
                p.getInventory().addItem(new ItemStack(m, a.length > 3 ? Integer.parseInt(a[3]) : 1)).values()
                        .forEach(left -> to.getWorld().dropItem(to.getLocation(), left));
            }
            case "summon" -> summon(a);
            case "tag" -> { if ((e = entity(a[1])) != null) e.addScoreboardTag(a[2]); }
            case "mythic" -> {
                if ((e = entity(a[1])) == null) return;
                if (server.getPluginManager().getPlugin("MythicMobs") == null) say("MythicMobs is not loaded");
                else MythicBukkit.inst().getAPIHelper().register(e, a[2]);
            }
            case "kill" -> {
                if ((e = entity(a[1])) == null) return;
                Player killer = a.length > 2 ? player(a[2]) : null;
                if (a.length > 2 && killer == null) return;
                if (e instanceof LivingEntity le) server.kill(le, killer);
                else say(a[1] + " is not alive");
            }
            case "die" -> { if ((p = player(a[1])) != null) server.die(p); }
            case "advance" -> {
                if ((p = player(a[1])) == null) return;
                String[] k = a[2].split(":", 2);
                NamespacedKey key = k.length == 2 ? new NamespacedKey(k[0], k[1]) : NamespacedKey.minecraft(k[0]);
                String frame = a.length > 3 ? a[3].toUpperCase(Locale.ROOT) : "TASK";
                AdvancementDisplay display = frame.equals("NONE") ? null
                        : new Display(AdvancementDisplay.Frame.valueOf(frame), Component.text(a[2]));
                server.getPluginManager().callEvent(new PlayerAdvancementDoneEvent(p, new Adv(key, display)));
            }
            case "click" -> {
                if ((p = player(a[1])) == null) return;
                int raw = Integer.parseInt(a[2]);
                int size = p.getOpenInventory().getTopInventory().getSize() + p.getInventory().getSize();
                if (raw < 0 || raw >= size) say("no slot " + raw + " (0.." + (size - 1) + ")");
                else server.click(p, raw);
            }
            case "close" -> { if ((p = player(a[1])) != null) p.closeInventory(); }
            case "interact" -> {
                if ((p = player(a[1])) == null || (e = entity(a[2])) == null) return;
                server.getPluginManager().callEvent(new PlayerInteractEntityEvent(p, e));
            }
            case "hit" -> { if ((e = entity(a[1])) != null) server.damage(e, 4); }
            case "region" -> {
                if (server.getPluginManager().getPlugin("WorldGuard") == null) { say("WorldGuard is not loaded"); return; }
                WorldGuard.getInstance().getPlatform().getRegionContainer().defineRegion(a[1], a[2],
                        num(a[3]), num(a[4]), num(a[5]), num(a[6]), a[7], a[8].equalsIgnoreCase("allow"));
            }
            case "info" -> { if ((e = entity(a[1])) != null) info(e); }
            case "inv" -> { if ((p = player(a[1])) != null) slots(p.getInventory()); }
            case "view" -> {
                if ((p = player(a[1])) == null) return;
                Inventory top = p.getOpenInventory().getTopInventory();
                say(StandinServer.plain(((InventoryImpl) top).title()) + " (" + top.getSize() + " slots)");
                slots(top);
            }
            case "tick" -> server.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "stop" -> stop();
            default -> server.dispatch(server.getConsoleSender(), line);
        }
    }

    /** summon type x y z [reason] [name...]: a name may carry '&' colour codes. */
    private void summon(String[] a) {
        EntityType type = EntityType.valueOf(a[1].toUpperCase(Locale.ROOT));
        boolean hasReason = a.length > 5 && Arrays.stream(SpawnReason.values()).anyMatch(r -> r.name().equalsIgnoreCase(a[5]));
        SpawnReason reason = hasReason ? SpawnReason.valueOf(a[5].toUpperCase(Locale.ROOT)) : SpawnReason.NATURAL;
        int from = hasReason ? 6 : 5;
        String name = a.length > from ? String.join(" ", Arrays.copyOfRange(a, from, a.length)) : null;
        StandinWorld world = (StandinWorld) server.getWorld("world");
        Entity e = world.spawn(new Location(world, num(a[2]), num(a[3]), num(a[4])), type, reason, en -> {
            if (name != null) en.customName(LegacyComponentSerializer.legacyAmpersand().deserialize(name));
        });
        say("entity " + e.getEntityId() + " " + type + (e.isValid() ? "" : " (spawn cancelled)"));
    }

    private void info(Entity e) {
        Location l = e.getLocation();
        String head = String.format(Locale.ROOT, "%d %s \"%s\" %s %.1f %.1f %.1f", e.getEntityId(), e.getType(),
                e instanceof Player pl ? pl.getName() : StandinServer.plain(e.customName()), l.getWorld().getName(), l.getX(), l.getY(), l.getZ());
        if (e instanceof LivingImpl le) {
            say(head + String.format(Locale.ROOT, " health %.2f/%.2f", le.getHealth(), le.maxHealth()));
            say("  " + le.attributes().stream().map(at -> String.format(Locale.ROOT, "%s=%.3f", at.getAttribute(), at.getValue()))
                    .collect(Collectors.joining(" ")));
            say("  effects " + le.getActivePotionEffects());
        } else {
            say(head + (e instanceof Item i ? " " + i.getItemStack() : ""));
        }
        say("  tags " + e.getScoreboardTags() + " data " + ((DataContainer) e.getPersistentDataContainer()).getKeys());
    }

    private void slots(Inventory inv) {
        for (int i = 0; i < inv.getSize(); i++) {
            ItemStack item = inv.getItem(i);
            if (item == null) continue;
            ItemMeta meta = item.getItemMeta();
            say("  " + i + ": " + item + (meta.hasDisplayName() ? " \"" + StandinServer.plain(meta.displayName()) + "\"" : ""));
        }
    }

    private Player player(String name) {
        Player p = server.player(name);
        if (p == null) say("no player " + name + " online");
        return p;
    }

    /** A living or lying entity by its number, or an online player by name. */
    private Entity entity(String ref) {
        Entity e = ref.chars().allMatch(Character::isDigit) ? server.entityById(Integer.parseInt(ref)) : server.player(ref);
        if (e == null || !e.isValid()) say("no entity " + ref);
        return e == null || !e.isValid() ? null : e;
    }

    private static double num(String s) { return Double.parseDouble(s); }

    private static String rest(String line, int words) { return line.split("\\s+", words + 1)[words]; }

    private void say(String text) { out.println("[console] " + text); }
}
