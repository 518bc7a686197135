// Stand-in for the Paper server API: the sounds the plug-in plays.
package org.bukkit;

public enum Sound {
    UI_TOAST_CHALLENGE_COMPLETE, ENTITY_ENDER_DRAGON_GROWL, ENTITY_PLAYER_LEVELUP, UI_BUTTON_CLICK, ENTITY_VILLAGER_NO
}
