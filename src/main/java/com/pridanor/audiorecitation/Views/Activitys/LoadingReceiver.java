/*
 * Shows or hides the buffering dialog from the boolean isLoading extra of each loading broadcast.
 * A broadcast without that extra counts as false and hides the dialog.
 */
package com.pridanor.audiorecitation.Views.Activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LoadingReceiver extends BroadcastReceiver {

    final PlayerActivity activity;

    LoadingReceiver(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isLoading(intent))
            activity.showLoading();
        else
            activity.hideLoading();
    }

    private boolean isLoading(Intent intent) {
        return intent.getBooleanExtra("isLoading", false);
    }
}
