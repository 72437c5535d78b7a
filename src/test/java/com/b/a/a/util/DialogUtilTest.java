/*
 * Drives DialogUtil's dialogs under Robolectric and checks which DialogCallback method each button
 * reaches. The callback writes each call's name into one shared buffer, so a single string shows
 * both where each click went and the order of the clicks.
 */
package com.b.a.a.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogUtilTest {

    private final StringBuilder calls = new StringBuilder();

    private final DialogUtil.DialogCallback callback = new DialogUtil.DialogCallback() {
        @Override public void onConfirm() { calls.append("confirm "); }
        @Override public void onCancel() { calls.append("cancel "); }
        @Override public void onNeutral() { calls.append("neutral "); }
    };

    /**
     * Acts on the newest dialog, so each show must come right before its click. Idling the main
     * looper runs any work the click posted before the next step starts.
     */
    private void click(DialogAction which) {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screens put the OK action in onCancel and the other button's in onConfirm. */
    @Test
    public void buttonsReachTheCallbacksTheScreensExpect() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        DialogUtil.showConfirmDialog(activity, "title", "message", "OK", "Cancel", callback);
        click(DialogAction.POSITIVE);
        DialogUtil.showConfirmDialog(activity, "title", "message", "OK", "Cancel", callback);
        click(DialogAction.NEGATIVE);
        DialogUtil.showCallbackDialog(activity, "message", callback);
        click(DialogAction.POSITIVE);

        // One word per click, each followed by a space: POSITIVE then NEGATIVE on the confirm
        // dialog, then POSITIVE on the callback dialog.
        assertEquals("cancel confirm neutral ", calls.toString());
    }
}
