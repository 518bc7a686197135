// Stand-in for the Paper server API: a set of item slots.
package org.bukkit.inventory;

import java.util.HashMap;

public interface Inventory {
    int getSize();
    ItemStack getItem(int index);
    void setItem(int index, ItemStack item);
    ItemStack[] getContents();
    void setContents(ItemStack[] items);
    int firstEmpty();
    HashMap<Integer, ItemStack> addItem(ItemStack... items);
    void clear();
    InventoryHolder getHolder();
}
