// Stand-in for the Paper server: an inventory of slots with its holder and title.
package standin;

import java.util.Arrays;
import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

class InventoryImpl implements Inventory {

    private final ItemStack[] slots;
    private final InventoryHolder holder;
    private final Component title;

    InventoryImpl(int size, InventoryHolder holder, Component title) {
        this.slots = new ItemStack[size];
        this.holder = holder;
        this.title = title;
    }

    Component title() { return title; }

    @Override public int getSize() { return slots.length; }
    @Override public ItemStack getItem(int index) { return slots[index]; }
    @Override public ItemStack[] getContents() { return slots.clone(); }
    @Override public void clear() { Arrays.fill(slots, null); }
    @Override public InventoryHolder getHolder() { return holder; }

    @Override
    public void setItem(int index, ItemStack item) {
        // The stack itself goes into the slot, so later changes to the caller's ItemStack show
        // here, while the server stores a copy.
        slots[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item;
    }

    @Override
    public void setContents(ItemStack[] items) {
        if (items.length > slots.length) throw new IllegalArgumentException("Invalid inventory size; expected " + slots.length + " or less");
        clear();
        for (int i = 0; i < items.length; i++) setItem(i, items[i]);
    }

    @Override
    public int firstEmpty() {
        for (int i = 0; i < slots.length; i++) if (slots[i] == null) return i;
        return -1;
    }

    /** Tops up similar stacks first, then fills empty slots; what does not fit comes back by argument index. */
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int amount = item.getAmount();
            for (int s = 0; s < slots.length && amount > 0; s++) {
                if (slots[s] == null || !slots[s].isSimilar(item)) continue;
                int moved = Math.min(amount, slots[s].getMaxStackSize() - slots[s].getAmount());
                if (moved <= 0) continue;
                slots[s].setAmount(slots[s].getAmount() + moved);
                amount -= moved;
            }
            for (int s = firstEmpty(); s >= 0 && amount > 0; s = firstEmpty()) {
                ItemStack put = item.clone();
                put.setAmount(Math.min(amount, item.getMaxStackSize()));
                slots[s] = put;
                amount -= put.getAmount();
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                left.put(i, rest);
            }
        }
        return left;
    }

    /** A player's 36 storage slots. */
    static final class OfPlayer extends InventoryImpl implements PlayerInventory {
        /**
         * Only the 36 storage slots exist here, while the server's player inventory also has
         * armour and off-hand slots, 41 in all, which changes raw slot counts such as the
         * console's click range.
         */
        OfPlayer(HumanEntity holder) { super(36, holder, Component.text("Inventory")); }

        @Override public HumanEntity getHolder() { return (HumanEntity) super.getHolder(); }
    }
}
