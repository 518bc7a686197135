// Stand-in for the Paper server API: the one ItemMeta implementation.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.kyori.adventure.text.Component;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

public final class ItemMetaImpl implements ItemMeta {
    private Component displayName;
    private List<Component> lore;
    private Integer customModelData;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private DataContainer data = new DataContainer();

    @Override
    public Component displayName() { return displayName; }

    @Override
    public void displayName(Component name) { displayName = name; }

    @Override
    public boolean hasDisplayName() { return displayName != null; }

    @Override
    public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }

    @Override
    public void lore(List<? extends Component> lines) { lore = lines == null ? null : new ArrayList<>(lines); }

    @Override
    public void setCustomModelData(Integer value) { customModelData = value; }

    @Override
    public int getCustomModelData() { return customModelData == null ? 0 : customModelData; }

    @Override
    public boolean hasCustomModelData() { return customModelData != null; }

    @Override
    public Map<Enchantment, Integer> getEnchants() { return Map.copyOf(enchants); }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        // The level is stored whatever ignoreLevelRestriction says, while Bukkit refuses a level
        // outside the enchantment's range when the flag is false and returns false.
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public ItemMetaImpl clone() {
        try {
            ItemMetaImpl c = (ItemMetaImpl) super.clone();
            c.lore = lore == null ? null : new ArrayList<>(lore);
            c.enchants = new LinkedHashMap<>(enchants);
            c.data = new DataContainer(data);
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMetaImpl m && Objects.equals(m.displayName, displayName) && Objects.equals(m.lore, lore)
                && Objects.equals(m.customModelData, customModelData) && m.enchants.equals(enchants) && m.data.equals(data);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore, customModelData, enchants, data); }
}
