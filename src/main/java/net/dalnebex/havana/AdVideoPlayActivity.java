/*
 * Plays an ad video in landscape from a URL passed in the launching intent, showing a circular
 * progress and the seconds left, and reports the outcome through local broadcasts. A played
 * notification goes out once playback first finishes without error; a cancel request, after the
 * stored ad item is deleted, goes out if the activity is destroyed before that. A background
 * ProgressTask polls the video view and publishes to the UI thread, where the percent and
 * remaining seconds are computed. Lifecycle callbacks, window focus, the keyguard and the close
 * dialog decide when playback pauses or resumes, sharing the completed, destroyed, playbackEnded
 * and playbackError flags with the listeners and the task.
 */
package net.dalnebex.havana;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.a.util.LogUtil;

import net.dalnebex.adpocket.R;
import net.dalnebex.havana.service.AdpocketManagerService;
import net.dalnebex.havana.util.DialogStyler;
import net.dalnebex.havana.video.MyVideoView;

public class AdVideoPlayActivity extends BaseActivity {

    /**
     * Kept so onResume can tell whether the close dialog is on screen and leave playback paused
     * until the user answers it.
     */
    private com.afollestad.materialdialogs.MaterialDialog closeDialog;
    String type;
    String serial;
    String mainCost;
    String subCost;
    String packageName;
    String videoUrl;
    String landingUrl;
    /**
     * Intent extras, each null when absent; type, serial, both costs and packageName go into both
     * broadcasts, trackerId only into the completion one.
     */
    String trackerId;

    MyVideoView videoView;
    ImageView soundButton;
    TextView remainTimeText;
    CircleProgressBar progressBar;
    /**
     * Set once playback first ends without error; it decides whether the X button and back key
     * close directly and whether onDestroy sends the cancel broadcast.
     */
    boolean completed;
    /**
     * Read by the background task's loop as a stop signal; set in onDestroy and by the close
     * dialog's OK.
     */
    private boolean destroyed;
    View watchCompleteLayout;
    /**
     * playbackEnded lets the completion broadcast fire at most once, so replays don't repeat it;
     * playbackError, once set, keeps any later completion from counting as watched.
     */
    private boolean playbackEnded;
    private boolean playbackError;
    View videoFrame;
    View linkButton;
    private View loadingProgress;
    private ProgressTask progressTask;
    VolumeObserver volumeObserver;

    /**
     * Registered on Settings.System.CONTENT_URI with descendants, so onChange fires for any system
     * setting change, not only volume; each time it re-reads the music stream volume and shows
     * sound on for any value above zero, off for zero.
     */
    public class VolumeObserver extends ContentObserver {
        Context context;

        public VolumeObserver(Context context, Handler handler) {
            super(handler);
            this.context = context;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LogUtil.logError("SettingsContentObserver onChange selfChange = " + selfChange);
            // Skipped while finishing so the sound button and video view aren't touched during
            // teardown.
            if (!isFinishing()) {
                AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (currentVolume > 0)  {
                    setSoundOn(true);
                } else {
                    setSoundOn(false);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        LogUtil.logDebugText("AdVideoPlayActivity onCreate");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        AdPreferences.setAdVideoPlayActivityRunning(this, true);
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

        videoFrame = findViewById(R.id.video_activity_frame);
        soundButton = (ImageView) findViewById(R.id.btn_video_sound_on_off);
        // The tag carries the button state; the click handler reads it to toggle, and setSoundOn
        // rewrites it.
        soundButton.setTag("on");
        soundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v) {
                String tag = (String) soundButton.getTag();
                if (tag != null) {
                    if (tag.contentEquals("on")) {
                        setSoundOn(false);
                    } else {
                        setSoundOn(true);
                    }
                }
            }
        });
        remainTimeText = (TextView) findViewById(R.id.video_remain_time_text);
        watchCompleteLayout = findViewById(R.id.video_watch_complete_layout);
        // Replay skips setVideoURI, restarting the already loaded source, and starts a new
        // ProgressTask; hiding the complete layout first lets later resumeVideo calls restart
        // playback again.
        findViewById(R.id.btn_video_replay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                watchCompleteLayout.setVisibility(View.INVISIBLE);
                playVideo(true);
            }
        });
        linkButton = findViewById(R.id.btn_video_link);
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(landingUrl)) {
                    HavanaUtils.openUrl(AdVideoPlayActivity.this, landingUrl);
                }
            }
        });
        // The link button is made visible only when a landing URL arrived; otherwise it keeps the
        // layout's visibility.
        if (!TextUtils.isEmpty(landingUrl)) {
            linkButton.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btn_video_x).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (completed) {
                    finish();
                } else {
                    showCloseDialog();
                }
            }
        });

        progressBar = (CircleProgressBar) findViewById(R.id.custom_progressBar);
        progressBar.setColor(Color.WHITE);

        loadingProgress = findViewById(R.id.loading_progress);


        videoView = (MyVideoView) findViewById(R.id.video_view);
        // Runs on every completion, replays included, but only the first error-free one marks the
        // ad watched and broadcasts. The complete layout is shown in every case, which also stops
        // resumeVideo from restarting the video.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (!playbackEnded && !playbackError) {
                    completed = true;
                    playbackEnded = true;
                    sendCompleteBroadcast();
                }
                watchCompleteLayout.setVisibility(View.VISIBLE);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.logError("AdVideoPlayActivity onError what = " + what + ", extra = " + extra);
                LogUtil.logRootError("AdVideoPlayActivity onError what = " + what + ", extra = " + extra);
                playbackError = true;
                // Returning false leaves the error to the video view's own handling; the flag
                // keeps any completion after it from counting as watched.
                return false;
            }
        });
        // Silent and vibrate ringer modes start the ad muted; normal mode starts it with sound.
        if (isRingerSilent()) {
            setSoundOn(false);
        } else {
            setSoundOn(true);
        }

        // A new default Configuration is applied to the base context's resources with the current
        // display metrics before playback begins.
        Configuration configuration = new Configuration();
        getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
        completed = false;
        // Without a URL nothing plays and no ProgressTask is created, which the null checks in
        // onPause and onResume allow for.
        if (videoUrl != null) {
            playVideo(false);
        }

        // The Handler is created on the thread running onCreate, so onChange is delivered there;
        // registration is on the application context, matching the unregister in onDestroy.
        volumeObserver = new VolumeObserver(this, new Handler());
        getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
    }

    private boolean isRingerSilent() {
        boolean result = false;
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int mode = audio.getRingerMode();
        // Any other mode falls through with false, so it is treated as not silent.
        switch (mode) {
            case AudioManager.RINGER_MODE_SILENT:
                result = true;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                result = false;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                result = true;
        }
        return result;
    }

    // pause
    private void pauseVideo() {
        LogUtil.logError("AdVideoPlayActivity pauseVideo");
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    /**
     * No restart while the keyguard restricts input or while the complete layout is visible, so
     * unlocking or regaining focus after the end doesn't replay the video.
     */
    private void resumeVideo() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        boolean isKeyguardOn = keyguardManager.inKeyguardRestrictedInputMode();
        LogUtil.logError("AdVideoPlayActivity resumeVideo isKeyguardOn = " + isKeyguardOn);
        if (!isKeyguardOn) {
            if (!isWatchCompleteShown()) {
                videoView.start();
                watchCompleteLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    private boolean isWatchCompleteShown() {
        return watchCompleteLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * A first play sets the URI, which begins loading; a replay reuses the source. Either way
     * progress resets to 0 and the new task's onPreExecute starts playback.
     */
    private void playVideo(boolean replay) {
        LogUtil.logInfo("AdVideoPlayActivity playVideo");
        videoFrame.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        if (!replay) {
            videoView.setVideoURI(Uri.parse(videoUrl));
        }
        progressTask = new ProgressTask();
        progressTask.execute();
    }

    /**
     * Called right after start() in onPreExecute so playback begun behind a locked screen is
     * paused at once.
     */
    void pauseIfLocked() {
        if (videoView != null) {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            boolean inKeyguardRestrictedInputMode = keyguardManager.inKeyguardRestrictedInputMode();
            if (inKeyguardRestrictedInputMode) {
                pauseVideo();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.logInfo("AdVideoPlayActivity onConfigurationChanged newConfig = " + newConfig.toString());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        LogUtil.logDebugText("AdVideoPlayActivity onPause");
        pauseVideo();
        // This only sets a flag; the background loop keeps running but stops publishing. Without a
        // video URL no task was created.
        if (progressTask != null) {
            progressTask.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtil.logDebugText("AdVideoPlayActivity onResume");
        // While the close dialog is up the video stays paused; the dialog's Cancel resumes it.
        if (closeDialog == null || !closeDialog.isShowing()) {
            resumeVideo();
        }
        if (progressTask != null) {
            progressTask.resume();
        }
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
        LogUtil.logDebugText("AdVideoPlayActivity onUserLeaveHint");
        AdPreferences.setAdVideoPlayActivityRunning(this, false);
        super.onUserLeaveHint();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.logDebugText("AdVideoPlayActivity onStop");
    }

    @Override
    protected void onDestroy() {
        LogUtil.logDebugText("AdVideoPlayActivity onDestroy");
        destroyed = true;
        // Leaving before completion withdraws the ad, whether by the dialog (opened by the close
        // button or the back key) or the system.
        if (!completed) {
            sendCloseBroadcast();
        }
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.stopPlayback();
            }
        }
        // Pairs with the registration in onCreate; the next line clears the running preference
        // that onCreate set.
        getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
        AdPreferences.setAdVideoPlayActivityRunning(this, false);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.logDebugText("AdVideoPlayActivity onWindowFocusChanged hasFocus = " + hasFocus);
        // Focus returns when dialogs or overlays close, so playback restarts here as well as in
        // onResume, still subject to resumeVideo's keyguard and completion checks.
        if (hasFocus) {
            resumeVideo();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Deletes the stored ad item by serial before broadcasting the cancel request, so the local
     * item is gone whether or not a receiver handles it.
     */
    private void sendCloseBroadcast() {
        AdItemManager.getInstance(this).deleteAdItemBySerial(serial);
        Intent i = new Intent(AdpocketManagerService.actionRequestCancelAdItem);
        i.putExtra("type", type);
        i.putExtra("iserial", serial);
        i.putExtra("main_cost", mainCost);
        i.putExtra("sub_cost", subCost);
        i.putExtra("package_name", packageName);
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    /**
     * Unlike the cancel broadcast, it adds trackerId and leaves the stored ad item in place.
     */
    private void sendCompleteBroadcast() {
        LogUtil.logRootInfo("[0] chk : cpv " + serial);
        Intent i = new Intent(AdpocketManagerService.actionAdVideoPlayedNotification);
        i.putExtra("type", type);
        i.putExtra("iserial", serial);
        i.putExtra("main_cost", mainCost);
        i.putExtra("sub_cost", subCost);
        i.putExtra("package_name", packageName);
        i.putExtra("tracker_id", trackerId);
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // After completion, back gets only the default handling without the dialog. Before
            // it, the key is consumed so that only the dialog's OK closes the activity.
            if (!completed) {
                showCloseDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Pauses first so the video doesn't run behind the dialog. OK sets destroyed so the task loop
     * stops, then finish leads to onDestroy, which sends the cancel broadcast because completed is
     * still false.
     */
    private void showCloseDialog() {
        pauseVideo();

        com.afollestad.materialdialogs.MaterialDialog.Builder closeDialogBuilder = new com.afollestad.materialdialogs.MaterialDialog.Builder(this);
        DialogStyler.applyDialogStyle(closeDialogBuilder);
        closeDialogBuilder.title(R.string.video_activity_close_dialog_title);
        closeDialogBuilder.content(R.string.video_activity_close_dialog_message);
        closeDialogBuilder.positiveText(R.string.ok);
        closeDialogBuilder.onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(com.afollestad.materialdialogs.MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
                destroyed = true;
                finish();
            }
        });
        closeDialogBuilder.negativeText(R.string.cancel);
        closeDialogBuilder.onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(com.afollestad.materialdialogs.MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
                if (videoView != null) {
                    resumeVideo();
                }
            }
        });
        closeDialog = closeDialogBuilder.build();
        closeDialog.show();
    }

    /**
     * The tag written here is what the sound button's click handler reads to decide the next
     * state.
     */
    private void setSoundOn(boolean on) {
        if (on) {
            videoView.applyVolumeMode(MyVideoView.VolumeMode.Turnon);
            soundButton.setImageResource(R.drawable.btn_video_sound_on);
            soundButton.setTag("on");
        } else {
            videoView.applyVolumeMode(MyVideoView.VolumeMode.Turnoff);
            soundButton.setImageResource(R.drawable.btn_video_sound_off);
            soundButton.setTag("off");
        }
    }

    /**
     * Polls the video view on a background thread and publishes positions to the UI thread;
     * duration is read in onPreExecute and read again once the player is prepared, since before
     * that it may not be positive.
     */
    private class ProgressTask extends AsyncTask<Void, Integer, Void> {
        int duration = 0;
        int position = 0;
        boolean paused = false;
        /**
         * Starting at -1 makes sure the first buffer reading is logged.
         */
        private int bufferPercent = -1;
        @Override
        protected Void doInBackground(Void... params) {
            try {
                while(true) {
                    if (bufferPercent != videoView.getBufferPercentage()) {
                        bufferPercent = videoView.getBufferPercentage();
                        LogUtil.logDebugText("mView.getBufferPercentage() = " + bufferPercent);
                    }

                    // onProgressUpdate ignores the published value and reads the position field
                    // written here.
                    if (videoView.isPlaying() && !paused) {
                        position = videoView.getCurrentPosition();
                        publishProgress(position);
                        // The progress bar is read from this background thread; the loop ends once
                        // the UI has reached 100 percent, e.g. position 30000 of duration 30000.
                        if (progressBar.getProgress() >= 100) {
                            return null;
                        }
                    } else { // wait while paused or not playing
                        // The 1 ms sleep makes this a near busy wait while paused or before
                        // playback has started.
                        Thread.sleep(1);
                    }
                    // destroyed stops the loop even when nothing is playing, so the task ends
                    // after onDestroy or the dialog's OK instead of polling a released view.
                    if (progressBar.getProgress() > 100 || destroyed) {
                        return null;
                    }
                }
            } catch (Exception e) {
                LogUtil.logErrorWithThrowable("AdVideoPlayActivity MyAsync doInBackground", e);
                LogUtil.logRootErrorWithThrowable("AdVideoPlayActivity MyAsync doInBackground", e);
                return null;
            }
        }

        /**
         * Only publishing stops; the loop keeps polling the view while paused.
         */
        public void pause() {
            paused = true;
        }
        public void resume() {
            paused = false;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the loop and starts playback; the duration read here
            // can still be unknown, which onProgressUpdate guards against.
            duration = videoView.getDuration();
            videoView.start();
            pauseIfLocked();
            // Installed on every play, replays included; it hides the loading spinner and hands
            // the prepared player to the view so volume mode applies to it.
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    LogUtil.logDebugText("onPrepared percentage = " + videoView.getBufferPercentage());
                    loadingProgress.setVisibility(View.GONE);
                    videoView.setMediaPlayer(mp);
                    videoView.refreshVolume();
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            LogUtil.logDebugText("AdVideoPlayActivity onInfo what = " + what + ", extra = " + extra);
                            // Buffering start and end toggle the loading spinner; returning false
                            // leaves every info event to default handling.
                            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                loadingProgress.setVisibility(View.VISIBLE);
                            } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                loadingProgress.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    });
                    duration = videoView.getDuration();
                }
            });
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            System.out.println(values[0]);
            // Skipped until duration is positive to avoid dividing by zero. Example: duration
            // 45000 and position 15000 give progress 33 and round(30000 / 1000f) = 30 seconds
            // left.
            if (duration > 0) {
                progressBar.setProgress(position * 100 / duration);
                int remainSeconds = Math.round((duration - position) / 1000f);
                remainTimeText.setText("" + remainSeconds);
            }
        }
    }
}
