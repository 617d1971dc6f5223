/*
 * Marks a sowra cancelled in the owning fragment when a broadcast arrives for that fragment's
 * reciter; broadcasts naming other reciters are ignored.
 */
package com.pridanor.audiorecitation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SowraRefreshReceiver extends BroadcastReceiver {
    final SowarListFragment owner;

    private String getSowraId(Intent intent) {
        return intent.getStringExtra("sowraId");
    }

    SowraRefreshReceiver(SowarListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Needs the reciterId extra, since equals is called on the intent's value.
        if (!getReciterId(intent).equals(owner.reciterId))
            return;

        owner.markSowarCancelled(getSowraId(intent));
    }

    private String getReciterId(Intent intent) {
        return intent.getStringExtra("reciterId");
    }

}
