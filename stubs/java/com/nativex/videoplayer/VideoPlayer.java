// Stand-in for the NativeX SDK's VideoPlayer (the NativeX SDK is not served): hands the ad's video to the
// device's video player; when no player takes it, play answers false.
package com.nativex.videoplayer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nativex.common.Logger;
import com.nativex.monetization.ads.AdContainerManager;
import com.nativex.monetization.ads.AdFormat;
import com.nativex.monetization.model.AdEvent;

public class VideoPlayer {
    private static final VideoPlayer INSTANCE = new VideoPlayer();
    private int systemUiVisibility;

    public static VideoPlayer getInstance() {
        return INSTANCE;
    }

    public void setSystemUiVisibility(int visibility) {
        this.systemUiVisibility = visibility;
    }

    public boolean play(String adName, Options options, Context context, AdContainerManager containerManager, Logger logger) {
        if (options == null || options.videoUrl == null || options.videoUrl.isEmpty()) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(options.videoUrl), "video/*");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("No video player for " + adName, e);
            return false;
        }
        containerManager.fireEvent(containerManager.getContainerName(), AdEvent.DISPLAYED, AdFormat.VIDEO);
        return true;
    }

    /** the video of an ad */
    public static class Options {
        public final String videoUrl;

        public Options(String videoUrl) {
            this.videoUrl = videoUrl;
        }
    }
}
