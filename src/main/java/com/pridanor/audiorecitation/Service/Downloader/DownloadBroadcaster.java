/*
 * Sends the download-state broadcasts that the service emits, and gives callers read access to the
 * service's static download state. A lazily created single instance carries three protected
 * senders. Each builds an Intent with one of the DownloadIntentHelper action strings plus reciter
 * and sowra extras. The public queries forward to static members of DownloaderService, so they
 * reflect whatever thread and pending list that service holds at the moment of the call.
 */
package com.pridanor.audiorecitation.Service.Downloader;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class DownloadBroadcaster {
    public static DownloadBroadcaster getInstance() {
        if (instance == null) {
           instance = new DownloadBroadcaster();
        }
        return instance;
    }

    private static DownloadBroadcaster instance = null;

    private DownloadBroadcaster() {
    }

    protected void broadcastDownloadStarted(Context context, DownloadData data) {
        Intent intent = new Intent(DownloadIntentHelper.DOWNLOAD_STARTED_ACTION);
        // The "reciterId" extra carries the entry's getName(), which the service fills with the
        // reciter name.
        intent.putExtra("reciterId", data.getName());
        intent.putExtra("sowraId", data.getSowraId());
        context.sendBroadcast(intent);

    }

    protected void broadcastCantStart(Context context, String reason, DownloadData data) {
        final Intent intent = new Intent(DownloadIntentHelper.CANT_START_DOWNLOAD_ACTION);
        intent.putExtra("error message", reason);
        intent.putExtra("reciterId", data.getName());
        intent.putExtra("sowraId", data.getSowraId());
        context.sendBroadcast(intent);
    }

    protected void broadcastPendingCancelled(Context context, String reciterName, String sowraId, boolean pendingDownload) {
        Intent pendingIntent = new Intent(DownloadIntentHelper.PENDING_OR_CANCEL_ACTION);
        pendingIntent.putExtra("reciterId", reciterName);
        pendingIntent.putExtra("sowraId", sowraId);
        // true marks a newly queued download; false marks a pending one that was removed.
        pendingIntent.putExtra("isPendingDownload", pendingDownload);
        context.sendBroadcast(pendingIntent);
    }

    public boolean isDownloading(String reciterId, String sowraId) {
        return DownloaderService.isDownloading(reciterId, sowraId);
    }

    public int getDownloadProgress(String reciterId, String sowraId) {
        return DownloaderService.getDownloadProgress(reciterId, sowraId);
    }

    public DownloadThread getDownloadThread() {
        // Null whenever no download is running.
        return DownloaderService.downloadThread;
    }

    public ArrayList getPendingDownloads() {
        return DownloaderService.pendingDownloads;
    }


    public boolean isPendingDownload(String reciterId, String requiredSowra) {
       return DownloaderService.isPendingDownload(reciterId, requiredSowra);
    }
}
