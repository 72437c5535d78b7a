/*
 * Tests of three settings screens run under ServerTestRunner against StubServer. Where a screen
 * needs an account, the test signs in first through SettingsSteps and then builds the activity. It
 * then uses SettingsSteps.until to wait for server answers, which are handled off the main thread.
 * The last test needs no account and only checks the intents the partnership links start.
 */
package net.dalnebex.havana.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;

import net.dalnebex.ServerTestRunner;
import net.dalnebex.adpocket.R;
import net.dalnebex.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(ServerTestRunner.class)
public class SettingsScreensTest {

    @Test
    public void noticeLinkOpensTheListWithItsFirstEntryExpanded() {
        Context app = RuntimeEnvironment.getApplication();
        SettingsSteps.signIn(app, "notice@test.example", "secret1");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("page_notice://7"));
        SettingsAnnouncementActivity a = Robolectric.buildActivity(SettingsAnnouncementActivity.class, link).setup().get();
        final ExpandableListView list = (ExpandableListView) a.findViewById(R.id.elv_list);
        // The adapter appears only after the server's answer is handled, so the test waits for it
        // before reading any groups.
        SettingsSteps.until(() -> list.getExpandableListAdapter() != null);

        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Welcome", list.getExpandableListAdapter().getGroup(0));
        assertTrue(list.isGroupExpanded(0));
    }

    @Test
    public void inquiryNeedsASubjectThenReachesTheServer() {
        Context app = RuntimeEnvironment.getApplication();
        SettingsSteps.signIn(app, "inquiry@test.example", "secret1");
        final SettingsCustomerServiceActivity a = Robolectric.buildActivity(SettingsCustomerServiceActivity.class).setup().get();
        final Spinner types = (Spinner) a.findViewById(R.id.inquiry_type);
        // The inquiry types spinner is filled from a server answer. The inquiry count is read
        // after that, so only the submits below can change it.
        SettingsSteps.until(() -> types.getAdapter() != null);
        int sent = StubServer.inquiryCount();

        ((EditText) a.findViewById(R.id.inquiry_content)).setText("Where are my points?");
        // With content but no title, OK puts the required-field error on the title and sends
        // nothing, which the unchanged count confirms.
        a.findViewById(R.id.ok).performClick();
        EditText subject = (EditText) a.findViewById(R.id.inquiry_title);
        assertEquals(app.getString(R.string.error_field_required), String.valueOf(subject.getError()));
        assertEquals(sent, StubServer.inquiryCount());

        subject.setText("Points");
        a.findViewById(R.id.ok).performClick();
        // After a valid submit the activity finishes once the answer arrives. The server count
        // rises by exactly one and the confirmation toast is the latest toast.
        SettingsSteps.until(a::isFinishing);
        assertEquals(sent + 1, StubServer.inquiryCount());
        assertEquals(app.getString(R.string.inquiry_registered_toast_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void partnershipLinksOpenMailAndWebsite() {
        Context app = RuntimeEnvironment.getApplication();
        SettingsCaulyInfoAndAllianceActivity a = Robolectric.buildActivity(SettingsCaulyInfoAndAllianceActivity.class).setup().get();
        // The sales link starts ACTION_SENDTO with a mailto: URI for the partnership_sales string,
        // and the web link starts an intent whose data is the website string. The final null
        // proves no third activity was started.
        a.findViewById(R.id.cauly_sale).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + app.getString(R.string.partnership_sales), mail.getDataString());
        a.findViewById(R.id.cauly_web).performClick();
        assertEquals(app.getString(R.string.partnership_website), shadowOf(a).getNextStartedActivity().getDataString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
