/*
 * Redraws the player screen on each data-changed broadcast through refreshUi, which reloads the
 * reciter, titles, button, loading dialog and progress.
 */
package com.pridanor.audiorecitation.Views.Activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DataChangedReceiver extends BroadcastReceiver {

    final PlayerActivity activity;

    DataChangedReceiver(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.refreshUi();
    }
}
