/*
 * Robolectric checks of the mediation adapter's callback order. Settings go into the
 * ProviderSettings fetched by provider name, and the adapter comes from getInstance. Each step
 * that may post work is followed by idling the main looper, so its callbacks land before the next
 * assertion.
 */
package com.supersonic.adapters.flurry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.supersonic.mediationsdk.AbstractAdapter;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.ProviderSettings;
import com.supersonic.mediationsdk.sdk.InterstitialManagerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The host's part for FlurryAdapter: the mediation config, then init, load and show of an interstitial or a rewarded video. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlurryAdapterTest {

    @Test
    public void interstitialReachesTheMediationListener() {
        ProviderSettings settings = ProviderSettings.getProviderSettings("Flurry");
        settings.setInterstitialSettings("apiKey", "FLURRY-KEY");
        settings.setInterstitialSettings("adSpace", "INTERSTITIAL_MAIN");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        FlurryAdapter adapter = FlurryAdapter.getInstance("Flurry", "12");
        adapter.setInterstitialListener(new InterstitialManagerListener() {
            public void onInterstitialInitSuccess(AbstractAdapter a) { calls.add("initSuccess"); }
            public void onInterstitialInitFailed(SupersonicError e, AbstractAdapter a) { calls.add("initFailed " + e); }
            public void onInterstitialReady(AbstractAdapter a) { calls.add("ready"); }
            public void onInterstitialLoadFailed(SupersonicError e, AbstractAdapter a) { calls.add("loadFailed " + e); }
            public void onInterstitialOpen(AbstractAdapter a) { calls.add("open"); }
            public void onInterstitialClose(AbstractAdapter a) { calls.add("close"); }
            public void onInterstitialShowSuccess(AbstractAdapter a) { calls.add("showSuccess"); }
            public void onInterstitialShowFailed(SupersonicError e, AbstractAdapter a) { calls.add("showFailed " + e); }
            public void onInterstitialClick(AbstractAdapter a) { calls.add("click"); }
        });

        // Called before init and load on purpose: the expected list starts with showFailed, error
        // code 509, no ads to show.
        adapter.showInterstitial("DefaultInterstitial");
        adapter.initInterstitial(activity, "app-key", "user-1");
        adapter.loadInterstitial();
        // The ready callback and isInterstitialReady are checked only after the main looper has
        // been idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(adapter.isInterstitialReady());
        adapter.showInterstitial("DefaultInterstitial");
        shadowOf(Looper.getMainLooper()).idle();
        // The shown ad is a Dialog; dismissing it and idling again delivers close, the last
        // expected entry.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // The error's text is its toString form. After it come init success, the load's ready, the
        // show's open and showSuccess, and the dismiss's close.
        assertEquals(Arrays.asList("showFailed errorCode:509, errorMessage:Interstitial Show Fail - No ads to show",
                "initSuccess", "ready", "open", "showSuccess", "close"), calls);
    }

    @Test
    public void eachShownRewardedVideoCountsOnceAgainstTheSessionLimit() {
        ProviderSettings settings = ProviderSettings.getProviderSettings("Flurry");
        settings.setRewardedVideoSettings("apiKey", "FLURRY-KEY");
        settings.setRewardedVideoSettings("adSpace", "REWARDED_MAIN");
        // A session limit of two: after two shows, the video must no longer be available.
        settings.setRewardedVideoSettings("maxAdsPerSession", 2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlurryAdapter adapter = FlurryAdapter.getInstance("Flurry", "12");
        adapter.initRewardedVideo(activity, "app-key", "user-1");
        // Each round idles first, so any load started by init or by the previous dismiss has
        // finished before availability is asserted. The round then shows one video and dismisses
        // it.
        for (int shown = 0; shown < 2; shown++) {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(adapter.isRewardedVideoAvailable());
            adapter.showRewardedVideo("DefaultRewardedVideo");
            shadowOf(Looper.getMainLooper()).idle();
            ShadowDialog.getLatestDialog().dismiss();
        }
        // A final idle lets the last dismiss be processed. With two of two shown,
        // isRewardedVideoAvailable is expected to be false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(adapter.isRewardedVideoAvailable());
    }
}
