// Stand-in for the Supersonic mediation SDK's RewardedVideoConfigurations (the Supersonic SDK is not served):
// the rewarded-video placements; an unknown name gets the default (first) placement.
package com.supersonic.mediationsdk.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RewardedVideoConfigurations {
    private final List<Placement> placements;

    public RewardedVideoConfigurations(Placement... placements) {
        this.placements = new ArrayList<>(Arrays.asList(placements));
    }

    public Placement getRewardedVideoPlacement(String placementName) {
        for (Placement placement : placements) {
            if (placement.getPlacementName().equals(placementName)) {
                return placement;
            }
        }
        return placements.isEmpty() ? null : placements.get(0);
    }
}
