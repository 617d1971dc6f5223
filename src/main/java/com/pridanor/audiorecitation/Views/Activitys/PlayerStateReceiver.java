/*
 * Maps the "player states" string extra of each state broadcast onto showPlaying, showPaused or
 * showStopped. Only "playing" and "paused" are matched; any other value is shown as stopped.
 */
package com.pridanor.audiorecitation.Views.Activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlayerStateReceiver extends BroadcastReceiver {
    final PlayerActivity activity;

    PlayerStateReceiver(PlayerActivity activity) {
        this.activity = activity;
    }

    private String getPlayerState(Intent intent) {
        // Reads straight from getExtras(), so every state broadcast must carry an extras bundle.
        return intent.getExtras().getString("player states");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String playerState = getPlayerState(intent);
        applyPlayerState(playerState);
    }

    private void applyPlayerState(String playerState) {
        if (playerState.equals("playing"))
            activity.showPlaying();
        else if (playerState.equals("paused"))
            activity.showPaused();
        else
            activity.showStopped();
    }
}
