/*
 * Turns a player's stored prestige rank into attribute bonuses and runs the prestige request.
 * applyForPlayer reads the rank and hands it to applyRank. applyRank first clears, then re-adds
 * modifiers on max health, attack damage and movement speed, each named after one of three keys so
 * that removeKeyed can find them again. attemptPrestige checks the config and level requirements,
 * resets the player in the store, reapplies level and prestige effects, then gives feedback.
 */
package com.norrevia.travelbound.prestige;

import com.norrevia.travelbound.TravelboundPlugin;
import com.norrevia.travelbound.display.Text;
import com.norrevia.travelbound.store.ProgressionStore;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;

public final class PrestigeService {

    private final TravelboundPlugin plugin;
    /**
     * Only each key's name string is used, as the modifier name; the modifiers themselves get
     * random UUIDs.
     */
    private final NamespacedKey hpKey, dmgKey, speedKey;

    public PrestigeService(TravelboundPlugin plugin) {
        this.plugin = plugin;
        this.hpKey = new NamespacedKey(plugin, "prestige_hp");
        this.dmgKey = new NamespacedKey(plugin, "prestige_dmg");
        this.speedKey = new NamespacedKey(plugin, "prestige_speed");
    }

    public void applyForPlayer(Player p) {
        // When prestige is disabled, existing bonuses are stripped rather than left in place.
        if (!plugin.config().prestigeEnabled()) {
            clearForPlayer(p);
            return;
        }
        ProgressionStore.Entry e = plugin.store().get(p.getUniqueId());
        applyRank(p, e.prestige());
    }

    public void clearForPlayer(Player p) {
        removeKeyed(p, Attribute.GENERIC_MAX_HEALTH, hpKey);
        removeKeyed(p, Attribute.GENERIC_ATTACK_DAMAGE, dmgKey);
        removeKeyed(p, Attribute.GENERIC_MOVEMENT_SPEED, speedKey);
    }

    private void applyRank(Player p, int rank) {
        // Clearing first means repeated calls replace the bonuses instead of stacking them.
        clearForPlayer(p);
        if (rank <= 0) return;

        // Health points are doubled from hearts: rank 2 at 1 heart per rank adds 4.0 max health.
        double hp = rank * plugin.config().prestigeHearts() * 2.0;
        double dmg = rank * plugin.config().prestigeDamage();
        double spd = rank * plugin.config().prestigeSpeed();

        addKeyed(p, Attribute.GENERIC_MAX_HEALTH, hpKey, hp, AttributeModifier.Operation.ADD_NUMBER);
        // MULTIPLY_SCALAR_1 scales the value by 1 + amount, so rank 3 at 0.05 gives +15% damage.
        addKeyed(p, Attribute.GENERIC_ATTACK_DAMAGE, dmgKey, dmg, AttributeModifier.Operation.MULTIPLY_SCALAR_1);
        addKeyed(p, Attribute.GENERIC_MOVEMENT_SPEED, speedKey, spd, AttributeModifier.Operation.MULTIPLY_SCALAR_1);

        // Top health up to the new maximum
        AttributeInstance maxHp = p.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        // Health is only raised to the new maximum, never lowered.
        if (maxHp != null && p.getHealth() < maxHp.getValue()) p.setHealth(maxHp.getValue());
    }

    private void addKeyed(Player p, Attribute attr, NamespacedKey key, double amount, AttributeModifier.Operation op) {
        // A zero amount adds no modifier.
        if (amount == 0) return;
        AttributeInstance inst = p.getAttribute(attr);
        if (inst == null) return;
        inst.addModifier(new AttributeModifier(UUID.randomUUID(), key.getKey(), amount, op));
    }

    private void removeKeyed(Player p, Attribute attr, NamespacedKey key) {
        AttributeInstance inst = p.getAttribute(attr);
        if (inst == null) return;
        // Only remove the modifiers this service added (named after the key).
        inst.getModifiers().stream()
                .filter(m -> key.getKey().equals(m.getName()))
                .toList().forEach(inst::removeModifier);
    }

    public Component attemptPrestige(Player p) {
        if (!plugin.config().prestigeEnabled()) return Text.parse("&cPrestige is disabled.");
        ProgressionStore.Entry e = plugin.store().get(p.getUniqueId());
        if (e.prestige() >= plugin.config().maxPrestige()) return Text.parse("&cYou are already at the maximum prestige rank.");

        // The level is derived from total XP, not stored.
        int level = plugin.levels().levelForXp(e.xp());
        if (level < plugin.config().maxLevel()) {
            return Text.parse("&cYou must be level &f" + plugin.config().maxLevel()
                    + " &cto prestige. (You are level &f" + level + "&c.)");
        }

        plugin.store().prestigeReset(p.getUniqueId(), p.getName());
        // Effects are reapplied after the reset so they match the post-reset state.
        plugin.levelService().applyForPlayer(p);
        applyForPlayer(p);

        // The new rank comes from the snapshot taken before the reset, plus one.
        int newRank = e.prestige() + 1;
        // Celebratory feedback
        p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 0.7f);
        p.playSound(p.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.6f, 1.4f);

        if (plugin.config().prestigeBroadcast()) {
            Component msg = Text.parse("&5✨ &d&l" + p.getName() + " &dhas prestiged to rank &f&l" + newRank + "&d!");
            Bukkit.getServer().sendMessage(msg);
        }
        return Text.parse("&aYou are now prestige &f" + newRank + "&a. Level reset to 1.");
    }
}
