package com.pridanor.audiorecitation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards a download-started broadcast to a SowarListFragment only when the intent's reciterId
 * equals the reciter that fragment shows. It passes the intent's sowraId to updateSowar.
 */
class ReciterMatchReceiver extends BroadcastReceiver {

    final SowarListFragment fragment;

    ReciterMatchReceiver(SowarListFragment fragment) {
        this.fragment = fragment;
    }

    private String getSowarId(Intent intent) {
        return intent.getStringExtra("sowraId");
    }

    private String getReciterId(Intent intent) {
        return intent.getStringExtra("reciterId");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String reciterId = getReciterId(intent);
        if (reciterId.equals(fragment.reciterId)) {
            fragment.updateSowar(getSowarId(intent));
        }
    }
}
