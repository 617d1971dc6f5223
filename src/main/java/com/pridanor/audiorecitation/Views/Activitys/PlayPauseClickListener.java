/*
 * Play/pause-button handler that delegates to togglePlayback, which picks pause, play or resume
 * from the activity's flags.
 */
package com.pridanor.audiorecitation.Views.Activitys;

import android.view.View;

class PlayPauseClickListener implements View.OnClickListener {

    final PlayerActivity activity;

    PlayPauseClickListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.togglePlayback();

    }
}
