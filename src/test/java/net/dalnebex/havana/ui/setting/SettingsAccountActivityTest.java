/*
 * Signs a user in on the stub server and fills every field of the profile screen. It then submits
 * and checks the reward toast and the values the server stored. Tag views are filled from a server
 * answer, so the test polls before using them. It also polls after submitting until the activity
 * finishes.
 */
package net.dalnebex.havana.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import me.kaede.tagview.TagView;

import net.dalnebex.ServerTestRunner;
import net.dalnebex.adpocket.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(ServerTestRunner.class)
public class SettingsAccountActivityTest {

    @Test
    public void myInfoEditsReachTheServerWithTheRewardToast() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SettingsSteps.signIn(app, "myinfo@test.example", "secret1");
        final SettingsAccountActivity a = Robolectric.buildActivity(SettingsAccountActivity.class).setup().get();
        final TagView tags = (TagView) a.findViewById(R.id.tagview);
        // Tags arrive asynchronously, so the test waits for at least one before clicking the
        // second.
        SettingsSteps.until(() -> tags.getChildCount() > 0);

        a.findViewById(R.id.account_gender_male).performClick();
        a.findViewById(R.id.account_martial_status_married).performClick();
        ((Spinner) a.findViewById(R.id.account_year_of_birth)).setSelection(26);
        ((Spinner) a.findViewById(R.id.account_region)).setSelection(2);
        // The condition is already true, so this only passes once through until's check before the
        // tag click.
        SettingsSteps.until(() -> true);
        tags.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.complete).getVisibility());
        a.findViewById(R.id.complete).performClick();
        // Finishing is taken as the sign that the submission has completed.
        SettingsSteps.until(a::isFinishing);

        assertEquals(app.getString(R.string.myinfo_register_event_reward_toast, "30"), ShadowToast.getTextOfLatestToast());
        // Reads the profile back from the server with the same credentials.
        JsonObject held = SettingsSteps.myInfo("myinfo@test.example", "secret1");
        assertEquals("male", held.get("gender").getAsString());
        assertEquals("married", held.get("marital_status").getAsString());
        // Spinner index 26 is expected to be stored as age "1985", and region index 2 as "Chiang
        // Mai".
        assertEquals("1985", held.get("age").getAsString());
        assertEquals("Chiang Mai", held.get("region").getAsString());
        assertTrue(held.get("interest").getAsString().length() > 0);
    }
}
