// Stand-in for WorldGuard: asks the regions at a location for flag states.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldguard.protection.association.RegionAssociable;
import com.sk89q.worldguard.protection.flags.StateFlag;

import java.util.Collection;

public class RegionQuery {

    private final Collection<RegionContainer.Region> regions;

    RegionQuery(Collection<RegionContainer.Region> regions) { this.regions = regions; }

    /** DENY wins over ALLOW; null when no region here sets any of the flags. Members and owners are not modelled. */
    public StateFlag.State queryState(Location location, RegionAssociable subject, StateFlag... flags) {
        StateFlag.State result = null;
        for (RegionContainer.Region region : regions) {
            if (!region.contains(location)) continue;
            for (StateFlag flag : flags) {
                StateFlag.State state = region.flags().get(flag);
                if (state == StateFlag.State.DENY) return state;
                if (state != null) result = state;
            }
        }
        return result;
    }
}
