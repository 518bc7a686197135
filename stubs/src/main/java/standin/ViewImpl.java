// Stand-in for the Paper server: what a player has open, over their own inventory.
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

final class ViewImpl extends InventoryView {

    private final Inventory top;
    private final HumanEntity player;

    ViewImpl(Inventory top, HumanEntity player) {
        this.top = top;
        this.player = player;
    }

    @Override public Inventory getTopInventory() { return top; }
    @Override public Inventory getBottomInventory() { return player.getInventory(); }
    @Override public HumanEntity getPlayer() { return player; }
}
