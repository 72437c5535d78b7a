// Stand-in for the NativeX SDK's AdContainerManager (the NativeX SDK is not served): the ad being shown and
// the event listener the host gave for each ad container, which hears that container's events.
package com.nativex.monetization.ads;

import com.nativex.monetization.listeners.EventListener;
import com.nativex.monetization.model.AdEvent;

import java.util.HashMap;
import java.util.Map;

public class AdContainerManager {
    private static final AdContainerManager INSTANCE = new AdContainerManager();
    private final Map<String, EventListener> listeners = new HashMap<>();
    private String adName;
    private String containerName;

    public static AdContainerManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setEventListener(String containerName, EventListener listener) {
        listeners.put(containerName, listener);
    }

    public synchronized void setAdName(String adName) {
        this.adName = adName;
    }

    public synchronized void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    public synchronized String getContainerName() {
        return containerName;
    }

    public static void onVideoFailed(String containerName) {
        INSTANCE.fireEvent(containerName, AdEvent.ERROR, AdFormat.VIDEO);
    }

    public void fireEvent(String containerName, AdEvent event, AdFormat format) {
        EventListener listener;
        synchronized (this) {
            listener = listeners.get(containerName);
        }
        if (listener != null) {
            listener.onEvent(event, format, containerName);
        }
    }
}
