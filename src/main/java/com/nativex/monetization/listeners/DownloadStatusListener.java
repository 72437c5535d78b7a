/*
 * Keeps cached-file statuses in the shared DownloadManager singleton in step with download
 * callbacks. Each callback looks up the cached file by download id and sets the status under that
 * file's MD5. Downloads that complete or fail are also removed from the manager, but started ones
 * stay registered.
 */
package com.nativex.monetization.listeners;

import com.nativex.download.DownloadListener;
import com.nativex.monetization.data.CachedFile;
import com.nativex.monetization.managers.DownloadManager;
import com.nativex.monetization.model.DownloadStatus;

/**
 * Updates the status of cached files when their downloads start, complete or fail.
 */
public class DownloadStatusListener implements DownloadListener
{
	@Override
	public void onDownloadStarted(int id)
	{
		CachedFile file = DownloadManager.getInstance().getCachedFile(id);
		// Ids that match no cached file are ignored without any status change.
		if (file != null) 
		{
			DownloadManager.getInstance().setFileStatus(file.getMd5(), DownloadStatus.STATUS_DOWNLOADING);
		}
	}

	@Override
	public void onDownloadCompleted(int id)
	{
		CachedFile file = DownloadManager.getInstance().getCachedFile(id);
		if (file != null) 
		{
			DownloadManager.getInstance().setFileStatus(file.getMd5(), DownloadStatus.STATUS_READY);
			// The file was already looked up, so removing the download does not affect the status
			// write above it.
			DownloadManager.getInstance().removeDownload(id);
		}
	}

	@Override
	public void onDownloadFailed(int id)
	{
		CachedFile file = DownloadManager.getInstance().getCachedFile(id);
		if (file != null) 
		{
			DownloadManager.getInstance().setFileStatus(file.getMd5(), DownloadStatus.STATUS_FAILED);
			DownloadManager.getInstance().removeDownload(id);
		}
	}
}
