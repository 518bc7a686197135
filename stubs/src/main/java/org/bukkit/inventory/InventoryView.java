// Stand-in for the Paper server API: what a player sees: an open inventory over their own.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public abstract class InventoryView {
    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    // Raw slots number the top inventory first, then the bottom one.
    public ItemStack getItem(int rawSlot) {
        int top = getTopInventory().getSize();
        return rawSlot < top ? getTopInventory().getItem(rawSlot) : getBottomInventory().getItem(rawSlot - top);
    }
}
