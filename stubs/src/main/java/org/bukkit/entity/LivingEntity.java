// Stand-in for the Paper server API: a living entity.
package org.bukkit.entity;

import java.util.Collection;
import org.bukkit.attribute.Attributable;
import org.bukkit.potion.PotionEffect;

public interface LivingEntity extends Attributable, Damageable {
    boolean addPotionEffect(PotionEffect effect);
    Collection<PotionEffect> getActivePotionEffects();
    void setRemoveWhenFarAway(boolean remove);
    boolean getRemoveWhenFarAway();
    Player getKiller();
    void setKiller(Player killer);
    void setAI(boolean ai);
    boolean hasAI();
    void setCollidable(boolean collidable);
    double getAbsorptionAmount();
}
