// Stand-in for WorldGuard: an allow/deny flag.
package com.sk89q.worldguard.protection.flags;

public class StateFlag extends Flag<StateFlag.State> {

    public enum State { ALLOW, DENY }

    // The default is not modelled: a query answers null where no region sets the flag.
    public StateFlag(String name, boolean def) { super(name); }
}
