// Stand-in for the Supersonic mediation SDK's RewardedVideoManagerListener (the Supersonic SDK is not served):
// what an adapter tells the mediation about its rewarded videos.
package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.AbstractAdapter;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;

public interface RewardedVideoManagerListener {
    void onVideoAvailabilityChanged(boolean available, AbstractAdapter adapter);

    void onRewardedVideoShowFail(SupersonicError error, AbstractAdapter adapter);

    void onRewardedVideoAdOpened(AbstractAdapter adapter);

    void onVideoStart(AbstractAdapter adapter);

    void onVideoEnd(AbstractAdapter adapter);

    void onRewardedVideoAdClosed(AbstractAdapter adapter);

    void onRewardedVideoAdRewarded(Placement placement, AbstractAdapter adapter);
}
