// Stand-in for the Paper server API: an item's name, lore and other data.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Map;
import net.kyori.adventure.text.Component;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.persistence.PersistentDataHolder;

/**
 * Unlike Bukkit, this ItemMeta is not ConfigurationSerializable.
 */
public interface ItemMeta extends PersistentDataHolder, Cloneable {
    Component displayName();
    void displayName(Component name);
    boolean hasDisplayName();
    List<Component> lore();
    void lore(List<? extends Component> lore);
    void setCustomModelData(Integer data);
    int getCustomModelData();
    boolean hasCustomModelData();
    Map<Enchantment, Integer> getEnchants();
    boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction);
    ItemMeta clone();
}
