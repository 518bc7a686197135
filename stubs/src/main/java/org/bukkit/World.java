// Stand-in for the Paper server API: a world.
package org.bukkit;

import java.util.List;
import java.util.function.Consumer;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.ItemStack;

public interface World {
    String getName();
    Location getSpawnLocation();
    List<Entity> getEntities();
    List<Player> getPlayers();
    Item dropItem(Location location, ItemStack item);
    Entity spawnEntity(Location location, EntityType type);
    <T extends Entity> T spawn(Location location, Class<T> clazz, CreatureSpawnEvent.SpawnReason reason, Consumer<? super T> function);
}
