/*
 * Remembers which reciter was picked last and whether it came from the favorites list, so the
 * choice can be restored when the app starts again.
 */
package com.pridanor.audiorecitation.models.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class ReciterPreferences {
    private static SharedPreferences prefs = null;

    public static String getLastReciter(Context ctx) {
        SharedPreferences p = getPreferences(ctx);
        // Falls back to the id "shatri" when no reciter has been saved yet.
        return p.getString("last_reciter", "shatri");
    }

    /**
     * Both keys are written in one editor and saved with apply, so reads in this process see them
     * at once while the disk write finishes later.
     */
    public static void saveLastReciter(Context ctx, boolean isFavorites, String reciter) {
        SharedPreferences.Editor e = getPreferences(ctx).edit();
        e.putBoolean("is_last_selected_reciter_from_fav_list", isFavorites);
        e.putString("last_reciter", reciter);
        e.apply();
    }

    public static boolean isLastFromFavorites(Context ctx) {
        // Returns false before any reciter has been saved.
        return getPreferences(ctx).getBoolean("is_last_selected_reciter_from_fav_list", false);
    }

    /**
     * Uses a separate, private file from AppSettings. It is cached after the first call.
     */
    private static SharedPreferences getPreferences(Context ctx) {
        if (prefs == null)
            prefs = ctx.getSharedPreferences("Reciter_Preferences", Context.MODE_PRIVATE);
        return prefs;
    }
}
