// Stand-in for the NativeX SDK's DownloadManager (the NativeX SDK is not served): the SDK's own download code,
// which registers the cached files it downloads, is not here, so no download id is ever known.
package com.nativex.monetization.managers;

import com.nativex.monetization.data.CachedFile;
import com.nativex.monetization.model.DownloadStatus;

public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public CachedFile getCachedFile(int id) {
        return null;
    }

    public void removeDownload(int id) {
    }

    public void setFileStatus(String md5, DownloadStatus status) {
    }
}
