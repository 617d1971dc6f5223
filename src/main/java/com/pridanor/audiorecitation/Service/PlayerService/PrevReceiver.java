/*
 * Receives the notification's previous-button broadcast, which PlayerService registers it for, and
 * asks the shared PlayerController to skip to the previous sura.
 */
package com.pridanor.audiorecitation.Service.PlayerService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PrevReceiver extends BroadcastReceiver {

    final PlayerService service;

    PrevReceiver(PlayerService service) {
        super();
        this.service = service;
    }

    // Implement BroadcastReceiver

    @Override
    public void onReceive(Context context, Intent intent) {
        PlayerController.getInstance().skipToPrevious(context);
    }

}
