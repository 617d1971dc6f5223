package com.pridanor.audiorecitation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReloadReceiver extends BroadcastReceiver {

    final MainActivity activity;

    ReloadReceiver(MainActivity activity) {
        this.activity = activity;
    }

    private void updatePlayingItem() {
        activity.updateCurrentPlayingItem();
    }

    /**
     * Any broadcast this receiver is registered for updates the "now playing" item; the intent's
     * contents are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        updatePlayingItem();
    }
}
