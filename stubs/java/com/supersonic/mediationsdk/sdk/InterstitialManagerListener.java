// Stand-in for the Supersonic mediation SDK's InterstitialManagerListener (the Supersonic SDK is not served):
// what an adapter tells the mediation about its interstitials.
package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.AbstractAdapter;
import com.supersonic.mediationsdk.logger.SupersonicError;

public interface InterstitialManagerListener {
    void onInterstitialInitSuccess(AbstractAdapter adapter);

    void onInterstitialInitFailed(SupersonicError error, AbstractAdapter adapter);

    void onInterstitialReady(AbstractAdapter adapter);

    void onInterstitialLoadFailed(SupersonicError error, AbstractAdapter adapter);

    void onInterstitialOpen(AbstractAdapter adapter);

    void onInterstitialClose(AbstractAdapter adapter);

    void onInterstitialShowSuccess(AbstractAdapter adapter);

    void onInterstitialShowFailed(SupersonicError error, AbstractAdapter adapter);

    void onInterstitialClick(AbstractAdapter adapter);
}
