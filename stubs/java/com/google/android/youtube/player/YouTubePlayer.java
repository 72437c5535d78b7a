// Stand-in for the YouTube Android Player API's YouTubePlayer (the API is not served). The player plays
// nothing: a cued video loads at once, and a played one ends after the seconds of the setting
// ADPOCKET_STUB_YOUTUBE_SECONDS (system property or environment; 30 if unset), counted on the main looper
// and held while paused. Listeners are called on the main thread as in the API.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class YouTubePlayer {

    public interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    public interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    public enum PlayerStyle { DEFAULT, MINIMAL, CHROMELESS }

    public enum ErrorReason { EMPTY_PLAYLIST, NOT_PLAYABLE, UNEXPECTED_SERVICE_DISCONNECTION }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            playing = false;
            remainingMs = durationMs();
            if (listener != null) listener.onVideoEnded();
        }
    };
    private PlayerStateChangeListener listener;
    private PlayerStyle style = PlayerStyle.DEFAULT;
    private int fullscreenControlFlags;
    private String videoId;
    private boolean loaded;
    private boolean playing;
    private long remainingMs;
    private long startedAt;
    private boolean released;

    YouTubePlayer() {
    }

    /**
     * The style is only stored here and changes nothing, whereas in the API it sets which controls
     * the player shows.
     */
    public void setPlayerStyle(PlayerStyle style) {
        this.style = style;
    }

    public void addFullscreenControlFlag(int flag) {
        fullscreenControlFlags |= flag;
    }

    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        this.listener = listener;
    }

    public void cueVideo(final String videoId) {
        checkNotReleased();
        handler.removeCallbacks(end);
        playing = false;
        loaded = false;
        this.videoId = videoId;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Without a listener the video is never marked loaded, so play does nothing,
                // unlike the API, which cues the video whether or not a listener is set.
                if (listener == null) return;
                listener.onLoading();
                if (videoId == null || videoId.trim().isEmpty()) {
                    listener.onError(ErrorReason.NOT_PLAYABLE);
                    return;
                }
                loaded = true;
                remainingMs = durationMs();
                listener.onLoaded(videoId);
            }
        });
    }

    public void play() {
        checkNotReleased();
        if (!loaded || playing) return;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(end, remainingMs);
        if (listener != null) listener.onVideoStarted();
    }

    public void pause() {
        checkNotReleased();
        if (!playing) return;
        playing = false;
        handler.removeCallbacks(end);
        remainingMs = Math.max(0, remainingMs - (SystemClock.uptimeMillis() - startedAt));
    }

    public boolean isPlaying() {
        checkNotReleased();
        return playing;
    }

    void release() {
        handler.removeCallbacks(end);
        playing = false;
        released = true;
    }

    private void checkNotReleased() {
        if (released) throw new IllegalStateException("This YouTubePlayer has been released");
    }

    private static long durationMs() {
        String value = System.getProperty("ADPOCKET_STUB_YOUTUBE_SECONDS", System.getenv("ADPOCKET_STUB_YOUTUBE_SECONDS"));
        return 1000L * (value == null || value.isEmpty() ? 30 : Integer.parseInt(value.trim()));
    }
}
