/*
 * Dialog click handler that stores Arabic ("ar") as the app language through AppSettings and then
 * calls the main activity's clearQueries, whichever dialog button was pressed.
 */
package com.pridanor.audiorecitation;

import android.content.Context;
import android.content.DialogInterface;

import com.pridanor.audiorecitation.helpers.AppSettings;

class ArabicDialogListener implements DialogInterface.OnClickListener {


    final MainActivity activity;
    final Context context;

    ArabicDialogListener(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AppSettings.setLanguage("ar", context);
        activity.clearQueries();
    }
}
