/*
 * Walks through the user-info survey screen by screen. Each activity is built from the intent the
 * previous one started, and answers are given by clicks or by setting the number picker. After the
 * last screen the test checks the profile and points that StubServer holds, and the completion
 * screen. A second test checks that the prompt's skip button follows the skip flag stored in
 * ServerPrefs.
 */
package net.dalnebex.havana.ui.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import net.dalnebex.ServerTestRunner;
import net.dalnebex.adpocket.R;
import net.dalnebex.havana.ui.home.HomeActivity;
import net.dalnebex.havana.ui.setting.SettingsSteps;
import net.dalnebex.havanacore.server.ServerPrefs;
import net.dalnebex.stubserver.StubServer;
import net.simonvt.numberpicker.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(ServerTestRunner.class)
public class UserInfoSurveyTest {

    /**
     * setup() runs the activity through create, start and resume before it is returned.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Removes and returns the next started intent, or null if none is waiting.
     */
    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static void pick(Activity a, int value) {
        NumberPicker picker = (NumberPicker) a.findViewById(R.id.picker);
        picker.setValue(value);
        // The change listener is called by hand, with 0 as the old value, so the screen records
        // the choice as if the user had scrolled to it.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, value);
    }

    @Test
    public void surveyWithPointsSendsAnswersAndEndsOnCompletion() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        SettingsSteps.signIn(app, "survey@test.example", "secret1");
        // Points are read first so the reward can be checked as a difference.
        int before = StubServer.points("survey@test.example");

        // USER_INFO_POINT "30" is the reward, and confirming the prompt's dialog starts the first
        // survey screen.
        Intent start = new Intent(app, UserInfo0PromptActivity.class).putExtra("USER_INFO_POINT", "30");
        UserInfo0PromptActivity prompt = open(UserInfo0PromptActivity.class, start);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        UserInfo1GenderActivity gender = open(UserInfo1GenderActivity.class, next(prompt));
        // The assertions at the end show that the right choice here is stored as "female" and the
        // left choice on the next screen as "single".
        gender.findViewById(R.id.userinfo_select_right).performClick();
        gender.findViewById(R.id.userinfo_next).performClick();
        UserInfo2MarriedActivity married = open(UserInfo2MarriedActivity.class, next(gender));
        married.findViewById(R.id.userinfo_select_left).performClick();
        married.findViewById(R.id.userinfo_next).performClick();
        UserInfo3BirthYearActivity year = open(UserInfo3BirthYearActivity.class, next(married));
        // Picker value 31 ends up on the server as age "1990", and region value 1 ends up as
        // "Bangkok".
        pick(year, 31);
        year.findViewById(R.id.userinfo_next).performClick();
        final UserInfo4LocationActivity region = open(UserInfo4LocationActivity.class, next(year));
        // The region picker becomes visible only after its choices have loaded.
        SettingsSteps.until(() -> region.findViewById(R.id.picker).getVisibility() == View.VISIBLE);
        pick(region, 1);
        region.findViewById(R.id.userinfo_next).performClick();
        final UserInfo5InterestActivity interest = open(UserInfo5InterestActivity.class, next(region));
        RecyclerView grid = (RecyclerView) interest.findViewById(R.id.recyclerView);
        // Selecting items 0 and 2 is stored as "Game,Shopping".
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        interest.findViewById(R.id.userinfo_next).performClick();
        final Intent[] done = new Intent[1];
        // The array keeps the intent found inside the lambda. next removes it, so calling next
        // again afterwards would return null.
        SettingsSteps.until(() -> (done[0] = next(interest)) != null);

        assertEquals(UserInfo6CompleteActivity.class.getName(), done[0].getComponent().getClassName());
        JsonObject held = SettingsSteps.myInfo("survey@test.example", "secret1");
        assertEquals("female", held.get("gender").getAsString());
        assertEquals("single", held.get("marital_status").getAsString());
        assertEquals("1990", held.get("age").getAsString());
        assertEquals("Bangkok", held.get("region").getAsString());
        assertEquals("Game,Shopping", held.get("interest").getAsString());
        // The server adds exactly the 30 reward points, and the completion screen shows a points
        // line containing 30.
        assertEquals(before + 30, StubServer.points("survey@test.example"));

        UserInfo6CompleteActivity complete = open(UserInfo6CompleteActivity.class, done[0]);
        assertEquals(View.VISIBLE, complete.findViewById(R.id.userinfo_promotion_points_layout).getVisibility());
        assertTrue(((TextView) complete.findViewById(R.id.userinfo_promotion_points)).getText().toString().contains("30"));
    }

    @Test
    public void promptOffersSkipOnlyWhenTheServerAllowsIt() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, UserInfo0PromptActivity.class).putExtra("USER_INFO_POINT", "0");

        // With the flag at "0" the negative button is hidden. With "1" it is shown, and clicking
        // it starts HomeActivity.
        ServerPrefs.getInstance().saveSkipButtonUse(app, "0");
        open(UserInfo0PromptActivity.class, start);
        MaterialDialog noSkip = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, noSkip.getActionButton(DialogAction.NEGATIVE).getVisibility());

        ServerPrefs.getInstance().saveSkipButtonUse(app, "1");
        // The same start intent is reused to build a second prompt activity.
        UserInfo0PromptActivity prompt = open(UserInfo0PromptActivity.class, start);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(HomeActivity.class.getName(), next(prompt).getComponent().getClassName());
    }
}
