/*
 * Forwards download-progress broadcasts to the owning fragment, passing on the sowra id and
 * percent only when the broadcast names the fragment's reciter.
 */
package com.pridanor.audiorecitation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DownloadProgressReceiver extends BroadcastReceiver {
    final SowarListFragment owner;

    private String getReciterId(Intent intent) {
        return intent.getStringExtra("reciterId");
    }

    private String getSowraId(Intent intent) {
        return intent.getStringExtra("sowraId");
    }

    DownloadProgressReceiver(SowarListFragment owner) {
        this.owner = owner;
    }

    private int getDownloadPercent(Intent intent) {
        // A broadcast without the percent extra yields -1, which is passed unchanged to
        // owner.updateProgress.
        return intent.getIntExtra("download progress percent", -1);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!getReciterId(intent).equals(owner.reciterId))
            return;

        owner.updateProgress(getSowraId(intent), getDownloadPercent(intent));
    }
}
