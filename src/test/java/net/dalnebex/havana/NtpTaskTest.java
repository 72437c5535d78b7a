/*
 * Checks that a time sync against a local SNTP responder running 90 seconds ahead stores that gap,
 * and that later UTC timestamps are shifted by it. The sync finishes off the test thread, so the
 * test polls for a stored update time, then checks the gap to within one second and a parsed
 * timestamp to within two seconds of now plus the gap.
 */
package net.dalnebex.havana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import net.dalnebex.havanacore.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import sntp.SntpResponder;

@RunWith(RobolectricTestRunner.class)
public class NtpTaskTest {

    @Test
    public void timeSyncStoresTheServerGapAndSignedTimestampsUseIt() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Robolectric's phone has automatic time off, so the check is due
        try (SntpResponder ntp = new SntpResponder(90_000)) {
            HavanaUtils.checkTimeSync(c);
            // Polls up to 250 times at 20 ms, about five seconds, and stops as soon as an update
            // time is stored. Idling the main looper between checks lets any work posted there
            // run.
            for (int i = 0; i < 250 && AppPreferences.getLatestNtpUpdateTime(c) == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertTrue(AppPreferences.getLatestNtpUpdateTime(c) > 0);
        assertEquals(90_000, AppPreferences.getNtpGap(c), 1000);

        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMddHHmmss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        long stamped = utc.parse(HavanaUtils.getUtcTimestamp(c)).getTime();
        assertEquals(System.currentTimeMillis() + 90_000, stamped, 2000);
    }
}
