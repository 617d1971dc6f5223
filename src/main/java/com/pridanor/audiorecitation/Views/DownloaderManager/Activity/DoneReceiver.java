/*
 * Listens for a finished download and tells the activity to drop that reciter and sowra row from
 * the list. The activity registers it for the download-done action while the activity is started.
 */
package com.pridanor.audiorecitation.Views.DownloaderManager.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DoneReceiver extends BroadcastReceiver {
    final DownloadManagerActivity activity;

    DoneReceiver(DownloadManagerActivity downloadManagerActivity) {
        this.activity = downloadManagerActivity;
    }

    private String readSowraId(Intent intent) {
        return intent.getStringExtra("sowraId");
    }

    private String readReciterId(Intent intent) {
        return intent.getStringExtra("reciterId");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.removeDownload(readReciterId(intent), readSowraId(intent));
    }
}
