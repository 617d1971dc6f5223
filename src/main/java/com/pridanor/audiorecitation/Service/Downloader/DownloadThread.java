/*
 * Runs one download on its own thread. run gets a task from DownloadFactory and executes it, then
 * starts DownloaderService with the completion intent so the service can pick the next queued
 * item. The task and the cancelled flag are guarded by the thread's monitor. This lets the service
 * cancel from its own thread at any time, even before the task exists.
 */
package com.pridanor.audiorecitation.Service.Downloader;

import com.pridanor.audiorecitation.Service.Downloader.download.DownloadFactory;
import com.pridanor.audiorecitation.Service.Downloader.download.DownloadTask;
import com.pridanor.audiorecitation.helpers.Preconditions;

public class DownloadThread extends Thread {

	final DownloaderService service;
	private final String invalidRequestMessage = "you trying to download mp3 file with out sending *data* that need to download the file";
	private DownloadTask downloadTask = null;
	private DownloadData downloadData = null;
	/**
	 * Set by cancel, so a task created afterwards is cancelled as soon as it is built.
	 */
	private boolean cancelled = false;


	DownloadThread(DownloaderService service, DownloadData downloadData) {
        super();
        this.service = service;
		this.downloadData = downloadData;
	}

	private boolean performDownload(DownloadData downloadData) {
		if (isNullData(downloadData))
			Preconditions.throwNullPointer(invalidRequestMessage);
		boolean result = executeDownload(downloadData);
		// Sent whatever execute returns, so the queue keeps moving and the service clears
		// downloadThread.
		service.context.startService(DownloadIntentHelper.createDownloadingCompletedIntent(service.context));
		return result;
	}

	private boolean executeDownload(DownloadData downloadData) {
		return getOrCreateTask(downloadData).execute();
	}
	
	/**
	 * The task is created lazily inside run. A cancel() before that point cancels it once created.
	 */
	private synchronized DownloadTask getOrCreateTask(DownloadData downloadData) {

		if (downloadTask == null) {
			downloadTask = getTaskFactory().createDownloadTask(downloadData, service.context);
			if (cancelled)
				downloadTask.cancel();
		}
		return downloadTask;
	}

	private boolean isNullData(DownloadData downloadData) {
		return downloadData == null;
	}

	private DownloadFactory getTaskFactory() {
		return DownloadFactory.getInstance();
	}


	
	@Override
	public void run() {
		super.run();
		performDownload(downloadData);

	}

	public String getReciterId() {
		return downloadData.getName();
	}


    public boolean matches(String reciterId, String sowraId) {
        // Both ids must match; the service uses this to tell whether a request targets the running
        // download.
        return downloadData.getName().equals(reciterId) && downloadData.getSowraId().equals(sowraId);
    }

    public String getSowraId() {
        return downloadData.getSowraId();
    }

    public synchronized void cancel() {
        cancelled = true;
        if (downloadTask != null)
            downloadTask.cancel();
    }

	public int getProgress() {
		// Reports 0 until run has created the task.
		return downloadTask != null ? downloadTask.getProgress() : 0;
	}
}
