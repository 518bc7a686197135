// Stand-in for the Paper server: an entity (id, UUID, place, tags, name, data and the flags plug-ins set).
package standin;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class EntityImpl implements Entity {

    protected final StandinServer server;
    private final int id;
    private final UUID uuid;
    private final EntityType type;
    private final DataContainer data = new DataContainer();
    private final Set<String> tags = new LinkedHashSet<>();
    private Location location;
    private Component customName;
    private boolean nameVisible, visualFire, silent, invulnerable, persistent, gravity = true;
    private boolean valid = true, dead;

    EntityImpl(StandinServer server, EntityType type, Location location, UUID uuid) {
        this.server = server;
        this.type = type;
        this.location = location.clone();
        this.uuid = uuid;
        this.id = server.register(this);
    }

    void setValid(boolean valid) { this.valid = valid; }
    void setDead(boolean dead) { this.dead = dead; }

    @Override public int getEntityId() { return id; }
    @Override public UUID getUniqueId() { return uuid; }
    @Override public EntityType getType() { return type; }
    @Override public World getWorld() { return location.getWorld(); }
    @Override public Location getLocation() { return location.clone(); }
    @Override public DataContainer getPersistentDataContainer() { return data; }
    @Override public Set<String> getScoreboardTags() { return tags; }
    /**
     * Tags are added without limit, while vanilla refuses a new tag once an entity has 1024.
     */
    @Override public boolean addScoreboardTag(String tag) { return tags.add(tag); }
    @Override public boolean isValid() { return valid && !dead; }
    @Override public boolean isDead() { return dead || !valid; }
    @Override public void remove() { valid = false; }
    @Override public Component customName() { return customName; }
    @Override public void customName(Component name) { customName = name; }
    @Override public void setCustomNameVisible(boolean flag) { nameVisible = flag; }
    @Override public boolean isCustomNameVisible() { return nameVisible; }
    @Override public void setVisualFire(boolean fire) { visualFire = fire; }
    @Override public void setSilent(boolean flag) { silent = flag; }
    @Override public void setInvulnerable(boolean flag) { invulnerable = flag; }
    @Override public boolean isInvulnerable() { return invulnerable; }
    @Override public void setPersistent(boolean flag) { persistent = flag; }
    @Override public void setGravity(boolean flag) { gravity = flag; }

    @Override
    public boolean teleport(Location to) {
        // The move always succeeds and fires no event, while the server fires PlayerTeleportEvent
        // for a player, which a listener can cancel.
        location = to.clone();
        return true;
    }

    /** Half-sizes of a box around this entity, as in Bukkit. */
    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        // Positions are compared directly, while the server inflates this entity's bounding box
        // and takes the entities whose boxes intersect it.
        return getWorld().getEntities().stream().filter(e -> e != this).filter(e -> {
            Location l = e.getLocation();
            return Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y
                    && Math.abs(l.getZ() - location.getZ()) <= z;
        }).toList();
    }
}
