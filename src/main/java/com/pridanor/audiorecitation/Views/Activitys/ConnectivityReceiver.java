/*
 * On every connectivity broadcast, reveals the player's ad if it has not been shown yet and a
 * network is now available. showAd sets adShown, so later broadcasts do nothing.
 */
package com.pridanor.audiorecitation.Views.Activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pridanor.audiorecitation.helpers.NetworkChecker;

class ConnectivityReceiver extends BroadcastReceiver {

    final PlayerActivity activity;

    ConnectivityReceiver(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!activity.adShown)
            if (NetworkChecker.isNetworkAvailable(context))
                activity.showAd();
    }
}
