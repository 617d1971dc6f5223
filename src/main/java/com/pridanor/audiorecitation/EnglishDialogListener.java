/*
 * Dialog click handler that stores English ("en") as the app language through AppSettings and then
 * calls the main activity's clearQueries, whichever dialog button was pressed.
 */
package com.pridanor.audiorecitation;

import android.content.Context;
import android.content.DialogInterface;

import com.pridanor.audiorecitation.helpers.AppSettings;

class EnglishDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;
    final Context context;

    EnglishDialogListener(MainActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AppSettings.setLanguage("en", context);
        activity.clearQueries();
    }
}
