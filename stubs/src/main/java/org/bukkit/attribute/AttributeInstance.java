// Stand-in for the Paper server API: one attribute of one entity.
package org.bukkit.attribute;

import java.util.Collection;

public interface AttributeInstance {
    Attribute getAttribute();
    double getBaseValue();
    void setBaseValue(double value);
    double getValue();
    Collection<AttributeModifier> getModifiers();
    void addModifier(AttributeModifier modifier);
    void removeModifier(AttributeModifier modifier);
}
