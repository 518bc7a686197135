// Stand-in for the Paper server API: a named change to an attribute.
package org.bukkit.attribute;

import java.util.UUID;

public class AttributeModifier {
    private final UUID uuid;
    private final String name;
    private final double amount;
    private final Operation operation;

    public AttributeModifier(String name, double amount, Operation operation) {
        this(UUID.randomUUID(), name, amount, operation);
    }

    public AttributeModifier(UUID uuid, String name, double amount, Operation operation) {
        this.uuid = uuid;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    public UUID getUniqueId() { return uuid; }
    public String getName() { return name; }
    public double getAmount() { return amount; }
    public Operation getOperation() { return operation; }

    /**
     * Equality rests on the UUID alone; Bukkit's modifier also compares name, amount and
     * operation.
     */
    @Override
    public boolean equals(Object o) { return o instanceof AttributeModifier m && m.uuid.equals(uuid); }

    @Override
    public int hashCode() { return uuid.hashCode(); }

    @Override
    public String toString() { return "AttributeModifier{" + name + " " + operation + " " + amount + "}"; }

    public enum Operation { ADD_NUMBER, ADD_SCALAR, MULTIPLY_SCALAR_1 }
}
