// Stand-in for Flurry's FlurryAdInterstitialListener under the shrunk name the Supersonic adapter imports
// (Flurry's SDK is not served).
package com.flurry.android.a;

public interface c {
    void onFetched(b_2 ad);

    void onRendered(b_2 ad);

    void onDisplay(b_2 ad);

    void onClose(b_2 ad);

    void onAppExit(b_2 ad);

    void onClicked(b_2 ad);

    void onVideoCompleted(b_2 ad);

    void onError(b_2 ad, a_2 errorType, int errorCode);
}
