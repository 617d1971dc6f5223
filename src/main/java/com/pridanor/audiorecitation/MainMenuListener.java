/*
 * Lets the menu item's action view expand. On collapse it passes an empty query to the activity's
 * filterList, and it returns true so the collapse goes ahead.
 */
package com.pridanor.audiorecitation;

import android.view.MenuItem;

class MainMenuListener implements MenuItem.OnActionExpandListener {

    final MainActivity activity;

    MainMenuListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        activity.filterList("");
        return true;
    }
}
