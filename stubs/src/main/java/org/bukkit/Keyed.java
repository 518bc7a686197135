// Stand-in for the Paper server API: something with a namespaced key.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
