package com.pridanor.audiorecitation;

import android.support.v4.view.ai;
import android.view.MenuItem;

class MainMenuListener implements ai {

    final MainActivity activity;

    MainMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean a(MenuItem menuItem) {
        return true;
    }

    /**
     * Clears the reciter filter by passing an empty query. Both handlers return true to accept the
     * event.
     */
    @Override
    public boolean b(MenuItem menuItem) {
        activity.filterList("");
        return true;
    }
}
