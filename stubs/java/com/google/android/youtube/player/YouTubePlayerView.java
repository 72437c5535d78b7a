// Stand-in for the YouTube Android Player API's YouTubePlayerView (the API is not served): the view that
// provides a player. It must live in a YouTubeBaseActivity, as in the API; an empty developer key fails
// with DEVELOPER_KEY_INVALID. The answer comes on the main thread.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private YouTubePlayer player;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!(context instanceof YouTubeBaseActivity)) {
            throw new IllegalStateException("A YouTubePlayerView can only be created with an Activity which extends YouTubeBaseActivity as its context.");
        }
        ((YouTubeBaseActivity) context).addPlayerView(this);
    }

    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (developerKey == null || developerKey.trim().isEmpty()) {
                    listener.onInitializationFailure(YouTubePlayerView.this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                    return;
                }
                if (player != null) {
                    player.release();
                }
                player = new YouTubePlayer();
                // wasRestored is always false, whereas the API passes true when the player comes
                // back from saved state.
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    void pausePlayer() {
        if (player != null) player.pause();
    }

    void releasePlayer() {
        if (player != null) player.release();
        player = null;
    }
}
