/*
 * Forwards each progress broadcast's reciter id, sowra id and percent to the activity. The
 * activity updates the matching visible row in place rather than reloading the list.
 */
package com.pridanor.audiorecitation.Views.DownloaderManager.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ProgressReceiver extends BroadcastReceiver {
    final DownloadManagerActivity activity;

    ProgressReceiver(DownloadManagerActivity downloadManagerActivity) {
        this.activity = downloadManagerActivity;
    }

    private String readSowraId(Intent intent) {
        return intent.getStringExtra("sowraId");
    }

    private String readReciterId(Intent intent) {
        return intent.getStringExtra("reciterId");
    }

    private int readPercent(Intent intent) {
        // When the extra is missing, the percent arrives as -1 and is passed on unchanged to the
        // progress bar and text.
        return intent.getIntExtra("download progress percent", -1);
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        activity.updateProgress(readReciterId(intent), readSowraId(intent), readPercent(intent));
    }
}
