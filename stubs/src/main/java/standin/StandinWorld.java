// Stand-in for the Paper server: a world, which holds entities and spawns them with their event.
package standin;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Stores no entities of its own, asking the server for those placed in it.
 */
public final class StandinWorld implements World {

    private final StandinServer server;
    private final String name;

    StandinWorld(StandinServer server, String name) {
        this.server = server;
        this.name = name;
    }

    @Override public String getName() { return name; }
    /**
     * Always the same point, 0 64 0, unlike Paper, which returns the world's set spawn.
     */
    @Override public Location getSpawnLocation() { return new Location(this, 0, 64, 0); }
    @Override public List<Entity> getEntities() { return server.entitiesIn(this); }

    @Override
    public List<Player> getPlayers() {
        return getEntities().stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    @Override
    public Item dropItem(Location location, ItemStack item) {
        return new ItemEntity(server, location, item.clone());
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        return spawn(location, type, CreatureSpawnEvent.SpawnReason.CUSTOM, e -> { });
    }

    /** The type is the first whose class is the one asked for, else the first that is one of its kind. */
    @Override
    public <T extends Entity> T spawn(Location location, Class<T> clazz, CreatureSpawnEvent.SpawnReason reason,
                                      Consumer<? super T> function) {
        EntityType type = Arrays.stream(EntityType.values()).filter(t -> t.getEntityClass() == clazz).findFirst()
                .or(() -> Arrays.stream(EntityType.values()).filter(t -> clazz.isAssignableFrom(t.getEntityClass())).findFirst())
                .orElseThrow(() -> new IllegalArgumentException("Cannot spawn an entity for " + clazz.getName()));
        return clazz.cast(spawn(location, type, reason, e -> function.accept(clazz.cast(e))));
    }

    /** Runs the consumer before the entity is in the world; a cancelled CreatureSpawnEvent removes it. */
    public Entity spawn(Location location, EntityType type, CreatureSpawnEvent.SpawnReason reason, Consumer<Entity> function) {
        // Non-living types throw here, while Paper's spawnEntity can also spawn non-living
        // entities such as boats or minecarts.
        if (!type.isAlive() || type == EntityType.PLAYER) throw new IllegalArgumentException("Cannot spawn a " + type);
        Location at = location.clone();
        at.setWorld(this);
        LivingImpl e = LivingImpl.create(server, type, at);
        e.setValid(false);
        function.accept(e);
        e.setValid(true);
        CreatureSpawnEvent event = new CreatureSpawnEvent(e, reason);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) e.remove();
        return e;
    }
}
