/*
 * Repeat-button handler that passes the tapped view to repeatOnClick, where the view's alpha
 * records whether repeat is on.
 */
package com.pridanor.audiorecitation.Views.Activitys;

import android.view.View;

class RepeatClickListener implements View.OnClickListener {

    final PlayerActivity activity;

    RepeatClickListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.repeatOnClick(v);
    }

}
