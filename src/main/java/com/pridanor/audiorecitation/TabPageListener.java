package com.pridanor.audiorecitation;

import android.support.v4.view.cf;
import android.support.v7.a.a;

/**
 * Passes each page position it receives on to actionBar, unchanged.
 */
class TabPageListener extends cf {

    final MainActivity activity;
    final a actionBar;


    TabPageListener(MainActivity activity, a actionBar) {
        this.activity = activity;
        this.actionBar = actionBar;
    }


    @Override
    public void a(int position) {
        actionBar.a(position);
    }
}
