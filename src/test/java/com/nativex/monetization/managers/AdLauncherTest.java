/*
 * Robolectric checks of AdLauncher and its data classes. An interstitial and a video report their
 * lifecycle to the EventListener registered under the ad container's name. A cached file is told
 * apart by its MD5, and a session without the offerwall key reports no offerwall.
 */
package com.nativex.monetization.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.google.gson.Gson;
import com.nativex.monetization.activities.InterstitialActivity;
import com.nativex.monetization.ads.AdContainerManager;
import com.nativex.monetization.ads.AdContent;
import com.nativex.monetization.ads.AdFormat;
import com.nativex.monetization.data.CachedFile;
import com.nativex.monetization.data.SessionResponse;
import com.nativex.monetization.listeners.EventListener;
import com.nativex.monetization.model.AdEvent;
import com.nativex.videoplayer.VideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The host's part for AdLauncher: it declares the interstitial activity and listens to its ad containers; the cache and session data behind them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdLauncherTest {

    @Test
    public void interstitialAndVideoReachTheContainerListener() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<>();
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(AdEvent event, AdFormat adFormat, String adContainerName) {
                events.add(event + " " + adFormat + " " + adContainerName);
            }
        };
        // One listener serves both container names. Each event is recorded as event, format and
        // container, so the final list shows which name each report used.
        AdContainerManager.getInstance().setEventListener("Game Launch", listener);
        AdContainerManager.getInstance().setEventListener("video-1", listener);
        // Declares InterstitialActivity in the app's own package so the package manager can
        // resolve it; isInterstitialAvailable is expected to be true after this.
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activityInfo(app.getPackageName(), InterstitialActivity.class.getName()));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        assertTrue(AdLauncher.isInterstitialAvailable(app));
        AdLauncher.startInterstitial(host, "Game Launch", true);
        // The launch is captured, not run. The events list expects DISPLAYED and then DISMISSED
        // for the container once the activity has been built from this intent and finished.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(InterstitialActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(InterstitialActivity.class, started).setup().get().finish();

        AdContent video = new AdContent("video-1", new VideoPlayer.Options("https://cdn.example/ad.mp4"), null);
        // No app resolves a view intent for this URL yet, so this first call is expected to report
        // ERROR. The event carries the AdContent's name, video-1, not the "Video" placement.
        AdLauncher.playVideo(host, "Video", video);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("https://cdn.example/ad.mp4"), "video/*");
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = activityInfo("com.example.player", "com.example.player.PlayerActivity");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view, player);
        AdLauncher.playVideo(host, "Video", video);

        assertEquals(Arrays.asList("DISPLAYED INTERSTITIAL Game Launch", "DISMISSED INTERSTITIAL Game Launch",
                "ERROR VIDEO video-1", "DISPLAYED VIDEO video-1"), events);
        // The interstitial launch was already taken off the started-activity queue, so the next
        // entry comes from the video calls.
        assertEquals(Intent.ACTION_VIEW, shadowOf(host).getNextStartedActivity().getAction());
    }

    @Test
    public void aFileDownloadedTwiceIsOneCachedFile() {
        CachedFile first = new CachedFile();
        first.setMd5("ab12");
        first.setDownloadedAt(1000);
        CachedFile again = new CachedFile();
        again.setMd5("ab12");
        again.setDownloadedAt(2000);
        // Same MD5 with different download times, yet the set keeps one element, so equals and
        // hashCode must not depend on downloadedAt.
        assertEquals(1, new HashSet<>(Arrays.asList(first, again)).size());
    }

    @Test
    public void aSessionWithoutTheOfferwallFlagHasNoOfferwall() {
        // The JSON carries only the device id, so the offerwall flag is expected to come out
        // false.
        assertFalse(new Gson().fromJson("{\"ApiDeviceId\":\"device-1\"}", SessionResponse.class).isAfppOfferwallEnabled());
    }

    /**
     * A minimal ActivityInfo with only the package and class name, enough to register the
     * interstitial and the outside player.
     */
    private static ActivityInfo activityInfo(String packageName, String name) {
        ActivityInfo info = new ActivityInfo();
        info.packageName = packageName;
        info.name = name;
        return info;
    }
}
