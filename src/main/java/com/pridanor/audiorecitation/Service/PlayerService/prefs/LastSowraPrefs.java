/*
 * Persists the id of the last played sura in a private preferences file and reads it back. Reads
 * fall back to the current reciter's first sura when nothing is stored. Both methods go through
 * one SharedPreferences instance that is cached in a static field.
 */
package com.pridanor.audiorecitation.Service.PlayerService.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.pridanor.audiorecitation.models.ReciterState;

public class LastSowraPrefs {
    /**
     * Filled on the first getPreferences call and reused afterwards, whatever Context later
     * callers pass.
     */
    private static SharedPreferences preferences = null;

    public static String getLastSowraId(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String lastId = preferences.getString("last sowra id", "");
        // An empty stored value means no id was saved yet. In that case the current reciter's
        // first sura id is returned instead.
        if(lastId.equals(""))
        {
            lastId = ReciterState.getCurrentReciter(context).getFirstSowra();
        }
        return lastId;
    }


    private static SharedPreferences getPreferences(Context context) {
        if (preferences == null)
            preferences = context.getSharedPreferences("Sowra_Preferences", Context.MODE_PRIVATE);
        return preferences;
    }

    public static void setLastSowraId(Context context, String id) {
        SharedPreferences sharedPreferences = getPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("last sowra id", id);
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // following getLastSowraId already sees the new id.
        editor.apply();
    }
}
