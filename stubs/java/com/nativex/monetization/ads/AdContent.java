// Stand-in for the NativeX SDK's AdContent (the NativeX SDK is not served): an ad's video and the container
// it belongs to; content without a container tells its own listener that its video failed.
package com.nativex.monetization.ads;

import com.nativex.monetization.listeners.EventListener;
import com.nativex.monetization.model.AdEvent;
import com.nativex.videoplayer.VideoPlayer;

public class AdContent {
    private final String containerName;
    private final VideoPlayer.Options videoOptions;
    private final EventListener listener;

    public AdContent(String containerName, VideoPlayer.Options videoOptions, EventListener listener) {
        this.containerName = containerName;
        this.videoOptions = videoOptions;
        this.listener = listener;
    }

    public String getContainerName() {
        return containerName;
    }

    public boolean hasContainer() {
        return containerName != null;
    }

    public VideoPlayer.Options getVideoOptions() {
        return videoOptions;
    }

    public void onVideoFailed() {
        if (listener != null) {
            listener.onEvent(AdEvent.ERROR, AdFormat.VIDEO, null);
        }
    }
}
