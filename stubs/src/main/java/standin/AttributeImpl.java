// Stand-in for the Paper server: one attribute of an entity, with the vanilla modifier formula.
package standin;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;

final class AttributeImpl implements AttributeInstance {

    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double base;

    AttributeImpl(Attribute attribute, double base) {
        this.attribute = attribute;
        this.base = base;
    }

    @Override public Attribute getAttribute() { return attribute; }
    @Override public double getBaseValue() { return base; }
    @Override public void setBaseValue(double value) { base = value; }
    @Override public Collection<AttributeModifier> getModifiers() { return List.copyOf(modifiers.values()); }
    @Override public void removeModifier(AttributeModifier modifier) { modifiers.remove(modifier.getUniqueId()); }

    @Override
    public void addModifier(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.getUniqueId())) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        modifiers.put(modifier.getUniqueId(), modifier);
    }

    /** (base + sum ADD_NUMBER) * (1 + sum ADD_SCALAR) * product (1 + MULTIPLY_SCALAR_1). */
    @Override
    public double getValue() {
        double add = base, scalar = 1, multiply = 1;
        for (AttributeModifier m : modifiers.values()) {
            switch (m.getOperation()) {
                case ADD_NUMBER -> add += m.getAmount();
                case ADD_SCALAR -> scalar += m.getAmount();
                case MULTIPLY_SCALAR_1 -> multiply *= 1 + m.getAmount();
            }
        }
        // Unlike the server, which clamps the result to the attribute's range, this stub returns
        // it unclamped: base 20 with one MULTIPLY_SCALAR_1 of -1.2 gives 20 * (1 - 1.2) = -4.
        return add * scalar * multiply;
    }
}
