/*
 * Next-button handler: asks the controller from PlayerController.getInstance() to skip to the next
 * sura, passing the activity as the Context.
 */
package com.pridanor.audiorecitation.Views.Activitys;

import android.view.View;

import com.pridanor.audiorecitation.Service.PlayerService.PlayerController;

class NextClickListener implements View.OnClickListener {

    final PlayerActivity activity;

    NextClickListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PlayerController.getInstance().skipToNext(this.activity);
    }

}
