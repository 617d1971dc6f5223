/*
 * Turns each error broadcast into an alert dialog on the player screen, then resets the controls
 * to stopped. Title and message come from string extras, and a missing extra gives null text.
 */
package com.pridanor.audiorecitation.Views.Activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ErrorReceiver extends BroadcastReceiver {

    final PlayerActivity activity;

    ErrorReceiver(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = getErrorTitle(intent);
        String message = getErrorMessage(intent);
        activity.showError(title, message);
        // Runs after showError so the play icon and a zeroed seek bar are in place; the next play
        // tap then calls play() instead of resume().
        activity.showStopped();
    }

    private String getErrorMessage(Intent intent) {
        return intent.getStringExtra("error message");
    }

    private String getErrorTitle(Intent intent) {
        return intent.getStringExtra("error title");
    }
}
