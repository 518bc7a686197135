// Stand-in for the Paper server API: how a value is kept in a PersistentDataContainer.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = new PrimitivePersistentDataType<>(Byte.class);
    PersistentDataType<Integer, Integer> INTEGER = new PrimitivePersistentDataType<>(Integer.class);
    PersistentDataType<String, String> STRING = new PrimitivePersistentDataType<>(String.class);

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    record PrimitivePersistentDataType<P>(Class<P> type) implements PersistentDataType<P, P> {
        @Override
        public Class<P> getPrimitiveType() { return type; }

        @Override
        public Class<P> getComplexType() { return type; }
    }
}
