/*
 * Click handler for the OK button of the player's error dialog; the click runs no code of its own.
 */
package com.pridanor.audiorecitation.Views.Activitys;

import android.content.DialogInterface;

class ErrorDialogOkListener implements DialogInterface.OnClickListener {

    final PlayerActivity activity;

    ErrorDialogOkListener(PlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
