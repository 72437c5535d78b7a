/*
 * Video view that controls the volume of a MediaPlayer handed in from outside. A requested mode is
 * turned into a mute or full volume on that player, with the chosen mode and an on/off flag kept
 * for later. refreshVolume applies the stored mode again, so setMediaPlayer must be called first
 * for any volume to change.
 */
package net.dalnebex.havana.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.b.a.a.util.LogUtil;

public class MyVideoView extends VideoView {
    public MyVideoView(Context context) {
        super(context);
    }

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyVideoView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public enum VolumeMode {
        Default,
        Turnon,
        Turnoff,
    }

    /**
     * Stays null until setMediaPlayer is called; while it is null, Turnon and Turnoff only record
     * the mode.
     */
    MediaPlayer mediaPlayer;
    boolean volumeOn = false;
    /**
     * After a Default request this usually holds the resolved Turnon or Turnoff, so a refresh does
     * not read the ringer mode again.
     */
    VolumeMode volumeMode = VolumeMode.Default;

    public void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    public void applyVolumeMode(VolumeMode volumeMode) {
        switch (volumeMode) {
            // Default follows the phone's ringer: silent or vibrate mutes, and normal only sets
            // the flags, leaving the player's current volume as it is.
            case Default:
                AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
                if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                    // With no player and a silent ringer, nothing is stored, so a stored Default
                    // is resolved again on the next refresh.
                    if (mediaPlayer != null) {
                        applyVolume(0, 0);
                        volumeOn = false;
                        this.volumeMode = VolumeMode.Turnoff;
                    }
                } else {
                    volumeOn = true;
                    this.volumeMode = VolumeMode.Turnon;
                }
                break;
            case Turnon:
                this.volumeMode = VolumeMode.Turnon;
                if (mediaPlayer != null) {
                    applyVolume(1, 1);
                    volumeOn = true;
                }
                break;
            case Turnoff:
                this.volumeMode = VolumeMode.Turnoff;
                if (mediaPlayer != null) {
                    applyVolume(0, 0);
                    volumeOn = false;
                }
                break;
        }
    }

    /**
     * MediaPlayer.setVolume throws IllegalStateException when the player is in a state that does
     * not allow it, for example after release; here the error is logged and the call returns.
     */
    private void applyVolume(float left, float right) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.setVolume(left, right);
            }catch (IllegalStateException e){
                LogUtil.logErrorWithThrowable("MyVideoView setVolume", e);
            }
        }
    }

    public void refreshVolume() {
        applyVolumeMode(volumeMode);
    }
}
