// Stand-in for the Paper server: an item stack lying in a world.
package standin;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

final class ItemEntity extends EntityImpl implements Item {

    private final ItemStack stack;

    ItemEntity(StandinServer server, Location location, ItemStack stack) {
        super(server, EntityType.ITEM, location, UUID.randomUUID());
        this.stack = stack;
    }

    @Override public ItemStack getItemStack() { return stack; }
}
