/*
 * Handles a download-error broadcast for the owning fragment. Broadcasts for another reciter are
 * dropped; for its own reciter the fragment shows the intent's error message and marks that sowra
 * cancelled.
 */
package com.pridanor.audiorecitation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadErrorReceiver extends BroadcastReceiver {
    final SowarListFragment owner;


    DownloadErrorReceiver(SowarListFragment owner) {
        this.owner = owner;
    }

    private String getErrorMessage(Intent intent) {
        return intent.getStringExtra("error message");
    }

    private String getSowraId(Intent intent) {
        return intent.getStringExtra("sowraId");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The reciterId extra must be present, because equals is called on it directly. Comparing
        // this way round means a null owner.reciterId simply fails the check and returns.
        if (!getReciterId(intent).equals(owner.reciterId))
            return;

        owner.showErrorToast(getErrorMessage(intent));
        owner.markSowarCancelled(getSowraId(intent));
    }

    private String getReciterId(Intent intent) {
        return intent.getStringExtra("reciterId");
    }

}
