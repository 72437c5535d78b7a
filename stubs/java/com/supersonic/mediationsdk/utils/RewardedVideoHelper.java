// Stand-in for the Supersonic mediation SDK's RewardedVideoHelper (the Supersonic SDK is not served): an
// adapter's video availability, capped by the number of videos a session may show.
package com.supersonic.mediationsdk.utils;

public class RewardedVideoHelper {
    private int maxVideos = Integer.MAX_VALUE;
    private int currentVideo;
    private boolean videoAvailable;
    private String placementName;

    public void reset() {
        currentVideo = 0;
        videoAvailable = false;
        placementName = null;
    }

    public void setMaxVideo(int maxVideos) {
        this.maxVideos = maxVideos;
    }

    public void setPlacementName(String placementName) {
        this.placementName = placementName;
    }

    public String getPlacementName() {
        return placementName;
    }

    /** @return whether the availability changed; a session past its cap stays unavailable */
    public boolean setVideoAvailability(boolean available) {
        boolean effective = available && currentVideo < maxVideos;
        boolean changed = effective != videoAvailable;
        videoAvailable = effective;
        return changed;
    }

    /** counts a shown video; @return whether this made videos unavailable */
    public boolean increaseCurrentVideo() {
        currentVideo++;
        if (currentVideo >= maxVideos && videoAvailable) {
            videoAvailable = false;
            return true;
        }
        return false;
    }

    public boolean isVideoAvailable() {
        return videoAvailable;
    }
}
