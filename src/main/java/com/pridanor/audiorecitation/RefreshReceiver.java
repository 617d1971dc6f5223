package com.pridanor.audiorecitation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On any broadcast it is registered for, reloads the activity's current reciter, then refreshes
 * its fragments and then its action bar.
 */
class RefreshReceiver extends BroadcastReceiver {

    final MainActivity activity;

    RefreshReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.reloadCurrentReciter();
        activity.refreshFragments();
        activity.refreshActionBar();
    }
}
