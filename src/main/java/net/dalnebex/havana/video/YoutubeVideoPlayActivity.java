/*
 * Full-screen activity that plays one ad video from intent extras in a YouTube player and reports
 * how the viewing ends through local broadcasts. onCreate reads the extras and starts player
 * initialization. onInitializationSuccess cues the video and plays it once loaded. onVideoEnded
 * marks the video as watched, sends the completion broadcast and shows replay and link buttons. A
 * back press before the end asks for confirmation. A stop that finishes the activity before the
 * end deletes the item and sends a cancel broadcast. A shared preference flag records whether this
 * screen is running.
 */
package net.dalnebex.havana.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.b.a.a.util.LogUtil;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.AdItemManager;
import net.dalnebex.havana.AdPreferences;
import net.dalnebex.havana.HavanaUtils;
import net.dalnebex.havana.service.AdpocketManagerService;
import net.dalnebex.havana.util.DialogStyler;

/**
 * Plays one video ad. Finishing the video broadcasts a completion once. Closing before the end
 * deletes the ad item and broadcasts a cancel.
 */
public class YoutubeVideoPlayActivity extends BaseYoutubePlayerActivity {
    private static final int PORTRAIT_ORIENTATION = Build.VERSION.SDK_INT < 9
            ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

    /**
     * Filled from intent extras of the same names, except serial, which uses the "iserial" key. A
     * missing extra leaves the field null, and these values are passed on unchanged in both
     * broadcasts.
     */
    String type;
    String serial;
    String mainCost;
    String subCost;
    String packageName;
    String videoUrl;
    String landingUrl;
    String trackerId;

    /**
     * Set only by onVideoEnded. It decides whether the back key asks for confirmation and whether
     * a finishing stop counts as abandonment.
     */
    boolean videoEnded;

    View completeLayout;

    View linkButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.logRootInfo("YoutubeVideoPlayActivity onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_video_play);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Cleared again in onUserLeaveHint and onDestroy, so leaving with the home key marks the
        // screen as not running even though the activity still exists.
        AdPreferences.setAdVideoPlayActivityRunning(this,true);

        if (getIntent() != null) {
            type = getIntent().getStringExtra("type");
            serial = getIntent().getStringExtra("iserial");
            mainCost = getIntent().getStringExtra("main_cost");
            subCost = getIntent().getStringExtra("sub_cost");
            packageName = getIntent().getStringExtra("package_name");
            videoUrl = getIntent().getStringExtra("video_url");
            landingUrl = getIntent().getStringExtra("landing_url");
            trackerId = getIntent().getStringExtra("tracker_id");
        }

        playerView = (YouTubePlayerView) findViewById(R.id.player);
        // Passing this activity as listener makes the player view call back
        // onInitializationSuccess or the base class's failure handling.
        playerView.initialize(getString(R.string.google_url_shorten_api_key), this);

        completeLayout = findViewById(R.id.video_watch_complete_layout);
        findViewById(R.id.btn_video_replay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                completeLayout.setVisibility(View.INVISIBLE);
                // Safe only because the complete layout is shown from onVideoEnded, which runs
                // after player has been assigned.
                player.play();
            }
        });

        // The link is not tied to the end of the video. Opening it before the end stops this
        // activity without cancelling the item.
        linkButton = findViewById(R.id.btn_video_link);
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(landingUrl)) {
                    HavanaUtils.openUrl(YoutubeVideoPlayActivity.this,landingUrl);
                }
            }
        });
        if (!TextUtils.isEmpty(landingUrl))
            linkButton.setVisibility(View.VISIBLE);

        // A fresh instance always starts not ended, so the back key asks for confirmation until
        // the video finishes again.
        videoEnded = false;
    }

    @Override
    protected void onUserLeaveHint() {
        AdPreferences.setAdVideoPlayActivityRunning(this,false);
        super.onUserLeaveHint();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.logDebugText("AdVideoPlayActivity onStop");

        // Only a stop that finishes the activity before onVideoEnded counts as abandonment, such
        // as the confirmed exit dialog. A stop for the screen turning off, home or another app
        // keeps the item, so the video can still be watched to the end. Once the video has
        // ended, stopping sends nothing.
        if (!videoEnded && isFinishing())
            notifyStopped();
    }

    @Override
    protected void onDestroy() {
        LogUtil.logDebugText("AdVideoPlayActivity onDestroy");

        AdPreferences.setAdVideoPlayActivityRunning(this,false);

        super.onDestroy();
    }

    /**
     * Deletes the item before broadcasting, so receivers of the cancel no longer find it in
     * AdItemManager. Unlike the completion broadcast, the cancel carries no tracker id.
     */
    private void notifyStopped() {
        // remove item
        AdItemManager.getInstance(this).deleteAdItemBySerial(serial);

        Intent intent = new Intent(AdpocketManagerService.actionRequestCancelAdItem);
        intent.putExtra("type", type);
        intent.putExtra("iserial", serial);
        intent.putExtra("main_cost", mainCost);
        intent.putExtra("sub_cost", subCost);
        intent.putExtra("package_name", packageName);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Keeps a replay's second onVideoEnded from sending the completion broadcast again in this
     * activity instance.
     */
    private boolean completionReported;
    private void reportCompletion() {
        LogUtil.logRootInfo("[0] chk : cpy " + serial);

        Intent intent = new Intent(AdpocketManagerService.actionAdVideoPlayedNotification);
        intent.putExtra("type", type);
        intent.putExtra("iserial", serial);
        intent.putExtra("main_cost", mainCost);
        intent.putExtra("sub_cost", subCost);
        intent.putExtra("package_name", packageName);
        intent.putExtra("tracker_id", trackerId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    //Youtube stuff---------------------------------------------------------------------------------

    // YouTube player view
    private YouTubePlayerView playerView;
    private YouTubePlayer player;

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // Kept so the replay button, the dialog callbacks and onLoaded can drive the same player.
        this.player = player;

        /** add listeners to YouTubePlayer instance **/
        player.setPlayerStyle(YouTubePlayer.PlayerStyle.MINIMAL);
        player.addFullscreenControlFlag(8);
        player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
            @Override
            public void onAdStarted() {
                LogUtil.logDebugText("onAdStarted");
            }

            @Override
            public void onLoading() {
                LogUtil.logDebugText("onLoading");
            }

            @Override
            public void onLoaded(String videoId) {
                LogUtil.logDebugText("onLoaded videoId = " + videoId);
                // cueVideo only loads the video, so playback starts here once loading finishes.
                YoutubeVideoPlayActivity.this.player.play();
            }

            @Override
            public void onVideoEnded() {
                LogUtil.logDebugText("onVideoEnded");
                // Set before the broadcast and the layout change, so a later stop or back press
                // treats the video as watched.
                videoEnded = true;
                if (!completionReported) {
                    completionReported = true;
                    reportCompletion();
                }

                completeLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onVideoStarted() {
                LogUtil.logDebugText("onVideoStarted");
            }

            @Override
            public void onError(YouTubePlayer.ErrorReason reason) {
                // Errors are only logged; the activity stays open and no cancel or completion is
                // sent.
                LogUtil.logDebugText("onError reason = " + reason.toString());
                LogUtil.logRootError("YoutubeVideoPlayActivity onError reason = " + reason.toString() + ", video_url = " + videoUrl);
            }
        });

        Log.e("test", "video_url = " + videoUrl);

        /** Start buffering **/
        if (!wasRestored) {
            player.cueVideo(videoUrl);
        }
    }

    @Override
    protected YouTubePlayer.Provider getPlayerProvider() {
        // The base class uses this view to initialize again after the recovery dialog.
        return playerView;
    }


    @Override
    public void onBackPressed() {
        // After the end the default back handling finishes the activity, and onStop then sends
        // nothing because videoEnded is true.
        if (!videoEnded)
            confirmExit();
        else
            super.onBackPressed();
    }

    /**
     * Confirming calls finish(), so the stop that follows sees isFinishing() and cancels the item.
     * Cancelling resumes playback, and playback is paused before the dialog is shown.
     */
    private void confirmExit() {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        DialogStyler.applyDialogStyle(builder);
        builder.title(R.string.video_activity_close_dialog_title);
        builder.content(R.string.video_activity_close_dialog_message);
        builder.positiveText(R.string.ok);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                finish();
            }
        });
        builder.negativeText(R.string.cancel);
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                if (player != null)
                    player.play();
            }
        });

        if (player != null && player.isPlaying())
            player.pause();

        builder.build().show();
    }
}
