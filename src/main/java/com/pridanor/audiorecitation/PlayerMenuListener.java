package com.pridanor.audiorecitation;

import android.content.Intent;
import android.view.MenuItem;

import com.pridanor.audiorecitation.Views.Activitys.PlayerActivity;

/**
 * Starts PlayerActivity from the main activity when its menu item is clicked. It returns true to
 * mark the click as handled.
 */
class PlayerMenuListener implements MenuItem.OnMenuItemClickListener {

    final MainActivity activity;

    PlayerMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Intent intent = new Intent(activity, PlayerActivity.class);
        activity.startActivity(intent);
        return true;
    }
}
