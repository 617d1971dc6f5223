/*
 * A failed download is handled exactly like a finished one. The reciter and sowra ids from the
 * broadcast extras are passed to the activity, which removes that row from the grouped list.
 */
package com.pridanor.audiorecitation.Views.DownloaderManager.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FailedReceiver extends BroadcastReceiver {
    final DownloadManagerActivity activity;

    FailedReceiver(DownloadManagerActivity downloadManagerActivity) {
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
