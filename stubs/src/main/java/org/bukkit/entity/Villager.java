// Stand-in for the Paper server API: a villager.
package org.bukkit.entity;

/**
 * Extends LivingEntity directly, not AbstractVillager as in Bukkit.
 */
public interface Villager extends LivingEntity {
    void setProfession(Profession profession);
    Profession getProfession();
    void setVillagerLevel(int level);
    int getVillagerLevel();

    enum Profession {
        NONE, ARMORER, BUTCHER, CARTOGRAPHER, CLERIC, FARMER, FISHERMAN, FLETCHER, LEATHERWORKER, LIBRARIAN, MASON, NITWIT,
        SHEPHERD, TOOLSMITH, WEAPONSMITH
    }
}
