// Stand-in for the Paper server API: an advancement.
package org.bukkit.advancement;

import io.papermc.paper.advancement.AdvancementDisplay;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public interface Advancement extends Keyed {
    @Override
    NamespacedKey getKey();

    AdvancementDisplay getDisplay();
}
