/*
 * Carries the player and the level before and after a change to listeners in other plugins. The
 * static HandlerList is shared by every instance and is returned both by getHandlers and by the
 * static getHandlerList, which Bukkit looks up when a listener registers for this event.
 */
package com.norrevia.travelbound.level;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired for other plugins whenever a player's Travelbound level changes (up or down). */
public final class TravelboundLevelUpEvent extends Event {

    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final int oldLevel;
    private final int newLevel;

    public TravelboundLevelUpEvent(Player player, int oldLevel, int newLevel) {
        this.player = player;
        this.oldLevel = oldLevel;
        this.newLevel = newLevel;
    }

    public Player getPlayer() { return player; }
    public int getOldLevel() { return oldLevel; }
    public int getNewLevel() { return newLevel; }

    @Override public HandlerList getHandlers() { return HANDLERS; }
    public static HandlerList getHandlerList() { return HANDLERS; }
}
