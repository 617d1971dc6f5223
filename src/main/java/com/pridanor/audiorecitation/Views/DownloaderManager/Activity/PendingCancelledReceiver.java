/*
 * Handles a cancelled-download broadcast. The row is removed only when the isPendingDownload extra
 * is false, so a cancel flagged as pending leaves the list untouched.
 */
package com.pridanor.audiorecitation.Views.DownloaderManager.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PendingCancelledReceiver extends BroadcastReceiver {
    final DownloadManagerActivity activity;

    PendingCancelledReceiver(DownloadManagerActivity downloadManagerActivity) {
        this.activity = downloadManagerActivity;
    }

    private boolean readIsPending(Intent intent) {
        // A missing extra reads as false, so a broadcast without the flag removes the row.
        return intent.getBooleanExtra("isPendingDownload", false);
    }

    private String readSowraId(Intent intent) {
        return intent.getStringExtra("sowraId");
    }

    private String readReciterId(Intent intent) {
        return intent.getStringExtra("reciterId");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!readIsPending(intent)) activity.removeDownload(readReciterId(intent), readSowraId(intent));
    }
}
