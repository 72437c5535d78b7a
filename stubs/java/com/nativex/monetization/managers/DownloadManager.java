// Stand-in for the NativeX SDK's DownloadManager (the NativeX SDK is not served): the cached files being
// downloaded, by download id, and each file's status, by MD5.
package com.nativex.monetization.managers;

import com.nativex.monetization.data.CachedFile;
import com.nativex.monetization.model.DownloadStatus;

import java.util.HashMap;
import java.util.Map;

public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    private final Map<Integer, CachedFile> downloads = new HashMap<>();
    private final Map<String, DownloadStatus> statuses = new HashMap<>();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public synchronized CachedFile getCachedFile(int id) {
        return downloads.get(id);
    }

    public synchronized void removeDownload(int id) {
        downloads.remove(id);
    }

    public synchronized void setFileStatus(String md5, DownloadStatus status) {
        statuses.put(md5, status);
    }
}
