/*
 * Reacts to queue-state broadcasts for the fragment's reciter. A true isPendingDownload flag marks
 * the sowra queued; anything else, including a missing flag, marks it cancelled.
 */
package com.pridanor.audiorecitation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PendingDownloadReceiver extends BroadcastReceiver {
    final SowarListFragment owner;

    PendingDownloadReceiver(SowarListFragment owner) {
        this.owner = owner;
    }

    private boolean isPendingDownload(Intent intent) {
        // Defaults to false, so an intent that lacks the flag is handled as a cancellation rather
        // than as a queued download.
        return intent.getBooleanExtra("isPendingDownload", false);
    }

    private String getSowraId(Intent intent) {
        return intent.getStringExtra("sowraId");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!getReciterId(intent).equals(owner.reciterId))
            return;

        String sowraId = getSowraId(intent);
        if (isPendingDownload(intent))
            owner.markSowarQueued(sowraId);
        else
            owner.markSowarCancelled(sowraId);
    }

    private String getReciterId(Intent intent) {
        return intent.getStringExtra("reciterId");
    }

}
