/*
 * Passes each seek-bar broadcast to handleSeekIntent, which applies its seekMax and seekProgress
 * extras unless the user is dragging the bar.
 */
package com.pridanor.audiorecitation.Views.Activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SeekBarReceiver extends BroadcastReceiver {

    final PlayerActivity activity;

    SeekBarReceiver(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.handleSeekIntent(intent);
    }
}
