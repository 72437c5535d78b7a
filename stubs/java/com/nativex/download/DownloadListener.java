// Stand-in for the NativeX SDK's DownloadListener (the NativeX SDK is not served).
package com.nativex.download;

public interface DownloadListener {
    void onDownloadStarted(int id);

    void onDownloadCompleted(int id);

    void onDownloadFailed(int id);
}
