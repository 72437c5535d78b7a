/*
 * Tests YoutubeVideoPlayActivity with a cued video id by listening for the local broadcasts it
 * sends with AdpocketManagerService's actions. Playing to the end must report the item serial
 * exactly once and show the completion layout. Leaving and coming back mid-video must not send a
 * cancel. The receivers are registered before the activity is built, so no broadcast is missed.
 */
package net.dalnebex.havana.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.service.AdpocketManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YoutubeVideoPlayActivityTest {

    @Test
    public void playsTheCuedVideoToTheEndAndReportsItPlayed() {
        List<String> played = received(AdpocketManagerService.actionAdVideoPlayedNotification);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoutubeVideoPlayActivity.class)
                .putExtra("type", "cpy").putExtra("iserial", "8001").putExtra("main_cost", "5").putExtra("sub_cost", "0")
                .putExtra("video_url", "dQw4w9WgXcQ").putExtra("tracker_id", "none");

        YoutubeVideoPlayActivity activity = Robolectric.buildActivity(YoutubeVideoPlayActivity.class, intent).setup().get();
        // Advancing the main looper's clock by 15 minutes makes every delayed callback due, so
        // playback runs to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));

        assertEquals(1, played.size());
        // The single broadcast carries iserial "8001", from the intent.
        assertEquals("8001", played.get(0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_watch_complete_layout).getVisibility());
    }

    @Test
    public void screenOffMidVideoKeepsTheAdForTheReturn() {
        List<String> cancelled = received(AdpocketManagerService.actionRequestCancelAdItem);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YoutubeVideoPlayActivity.class)
                .putExtra("type", "cpy").putExtra("iserial", "8002").putExtra("video_url", "dQw4w9WgXcQ");

        ActivityController<YoutubeVideoPlayActivity> player = Robolectric.buildActivity(YoutubeVideoPlayActivity.class, intent).setup();
        // Ten seconds into playback, the lifecycle goes through pause, stop, restart, start and
        // resume, the same order as the screen turning off and back on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        player.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // No cancel broadcast was sent, so the ad item is kept.
        assertEquals(0, cancelled.size());
    }

    /** The item serials of the local broadcasts of this action, as they arrive. */
    private static List<String> received(String action) {
        // The list is filled on the main looper as broadcasts arrive. The receiver is never
        // unregistered, so it stays registered with the test's application.
        final List<String> serials = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                serials.add(intent.getStringExtra("iserial"));
            }
        }, new IntentFilter(action));
        return serials;
    }
}
