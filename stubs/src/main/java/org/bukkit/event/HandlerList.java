// Stand-in for the Paper server API: an event's handler list (the stand-in server dispatches by parameter type instead).
package org.bukkit.event;

public class HandlerList {
    public HandlerList() {}
}
