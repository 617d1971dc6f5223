package com.pridanor.audiorecitation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the sowra id of a finished download to the fragment, only for the fragment's own reciter.
 */
class ErrorToastReceiver extends BroadcastReceiver {
    final SowarListFragment owner;

    private String getReciterId(Intent intent) {
        return intent.getStringExtra("reciterId");
    }

    private String getSowraId(Intent intent) {
        return intent.getStringExtra("sowraId");
    }

    ErrorToastReceiver(SowarListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts for other reciters are ignored, and "reciterId" must be present.
        if (!getReciterId(intent).equals(owner.reciterId))
            return;

        owner.markSowarDownloaded(getSowraId(intent));
    }
}
