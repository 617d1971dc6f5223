/*
 * Stop-button handler: tells the controller to stop, then marks the screen stopped right away,
 * with the play icon and a zeroed seek bar, without waiting for a state broadcast.
 */
package com.pridanor.audiorecitation.Views.Activitys;

import android.view.View;

import com.pridanor.audiorecitation.Service.PlayerService.PlayerController;

class StopClickListener implements View.OnClickListener {

    final PlayerActivity activity;

    StopClickListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        stopPlayback();
        activity.showStopped();
    }

    private void stopPlayback() {
        PlayerController.getInstance().stopPlayback(activity);
    }
}
