// Stand-in for the Paper server API: an entity in a world.
package org.bukkit.entity;

import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataHolder;

/**
 * Unlike Bukkit, this Entity extends only PersistentDataHolder, not CommandSender, Metadatable or
 * Nameable, so their methods are absent.
 */
public interface Entity extends PersistentDataHolder {
    int getEntityId();
    UUID getUniqueId();
    EntityType getType();
    World getWorld();
    Location getLocation();
    boolean teleport(Location location);
    Set<String> getScoreboardTags();
    boolean addScoreboardTag(String tag);
    boolean isValid();
    boolean isDead();
    void remove();
    Component customName();
    void customName(Component name);
    void setCustomNameVisible(boolean flag);
    boolean isCustomNameVisible();
    void setVisualFire(boolean fire);
    void setSilent(boolean flag);
    void setInvulnerable(boolean flag);
    boolean isInvulnerable();
    void setPersistent(boolean persistent);
    void setGravity(boolean gravity);
    List<Entity> getNearbyEntities(double x, double y, double z);
}
