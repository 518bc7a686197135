package com.norrevia.travelbound.level;

import com.norrevia.travelbound.TravelboundPlugin;
import com.norrevia.travelbound.display.Text;
import com.norrevia.travelbound.store.ProgressionStore;

import java.time.Duration;
import java.util.UUID;

import net.kyori.adventure.title.Title;

import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;

/**
 * Orchestrates level math, HP scaling, title/sound/event firing
 * on XP changes via {@link #onXpChanged}.
 */
public final class LevelService {

    private final TravelboundPlugin plugin;
    private final NamespacedKey hpKey;

    public LevelService(TravelboundPlugin plugin) {
        this.plugin = plugin;
        this.hpKey = new NamespacedKey(plugin, "level_hp");
    }

    /** Apply HP scaling for one player based on their stored xp. */
    public void applyForPlayer(Player p) {
        // With levels disabled, the level bonus is removed instead.
        if (!plugin.config().levelsEnabled()) { clearForPlayer(p); return; }
        ProgressionStore.Entry e = plugin.store().get(p.getUniqueId());
        int level = plugin.levels().levelForXp(e.xp());
        setHpModifier(p, level);
    }

    /**
     * Called when xp transitions. Fires the level event on any level change,
     * and title/sound when the level advanced.
     */
    public void onXpChanged(Player p, long oldXp, long newXp) {
        if (!plugin.config().levelsEnabled()) return;
        int oldLvl = plugin.levels().levelForXp(oldXp);
        int newLvl = plugin.levels().levelForXp(newXp);
        // HP, the event and the title are touched only when the level changes.
        if (newLvl == oldLvl) return;

        // HP scaling at every boundary (up OR down).
        setHpModifier(p, newLvl);

        // Custom Bukkit event for external plugins.
        plugin.getServer().getPluginManager().callEvent(new TravelboundLevelUpEvent(p, oldLvl, newLvl));

        if (newLvl > oldLvl) {
            celebrateLevelUp(p, newLvl);
        }
    }

    /** Remove the level max-health bonus. Used when levels are disabled. */
    public void clearForPlayer(Player p) {
        AttributeInstance maxHp = p.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (maxHp == null) return;
        // Only the level bonus goes; equipment and other plugins' modifiers stay. Copying to a list
        // keeps the removal from iterating the collection being changed.
        maxHp.getModifiers().stream().filter(m -> hpKey.getKey().equals(m.getName()))
                .toList().forEach(maxHp::removeModifier);
    }

    /** Set or update the level-based HP bonus. */
    private void setHpModifier(Player p, int level) {
        // Dead or offline players are skipped and keep their current modifiers.
        if (p.isDead() || !p.isOnline()) return;
        AttributeInstance maxHp = p.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        if (maxHp == null) return;

        // Only the level bonus is replaced, so prestige hearts survive a level change.
        clearForPlayer(p);

        // Level 1 gets no bonus. With heartsPerLevel 0.5, level 11 gives 5 hearts (10 HP), capped
        // by maxBonusHearts.
        double hearts = Math.min(plugin.config().maxBonusHearts(),
                Math.max(0, level - 1) * plugin.config().heartsPerLevel());
        double hp = hearts * 2.0;
        // No modifier is added when the bonus is zero.
        if (hp > 0) {
            maxHp.addModifier(new AttributeModifier(hpKey.getKey(), hp, AttributeModifier.Operation.ADD_NUMBER));
        }
        double newMax = maxHp.getValue();
        // Current health is lowered when the new max is smaller, because Bukkit rejects a health
        // value above max.
        if (p.getHealth() > newMax) p.setHealth(newMax);
    }

    private void celebrateLevelUp(Player p, int newLevel) {
        p.playSound(p.getLocation(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1.0f, 1.2f);
        Title t = Title.title(
                Text.parse("&d&lLEVEL UP"),
                Text.parse("&7You are now level &f" + newLevel),
                Title.Times.times(Duration.ofMillis(250), Duration.ofMillis(1500), Duration.ofMillis(500)));
        p.showTitle(t);
    }

    /** Force-set a player's level (admin). Maps to a matching xp value. */
    public void setLevel(UUID uuid, String name, int desiredLevel) {
        // The target is clamped to 1..maxLevel.
        int target = Math.max(1, Math.min(plugin.config().maxLevel(), desiredLevel));
        // Uses the level floor, so the player starts that level with 0 xp into it.
        long xp = plugin.levels().xpForLevel(target);
        plugin.store().setXp(uuid, name, xp);
    }
}
