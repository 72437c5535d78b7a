// Stand-in for the YouTube Android Player API's YouTubeBaseActivity (the API is not served): the activity its
// player views live in; it pauses their players when it stops and releases them when it is destroyed.
package com.google.android.youtube.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class YouTubeBaseActivity extends Activity {
    private final List<YouTubePlayerView> playerViews = new ArrayList<>();

    void addPlayerView(YouTubePlayerView view) {
        playerViews.add(view);
    }

    @Override
    protected void onStop() {
        for (YouTubePlayerView view : playerViews) view.pausePlayer();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (YouTubePlayerView view : playerViews) view.releasePlayer();
        playerViews.clear();
        super.onDestroy();
    }
}
