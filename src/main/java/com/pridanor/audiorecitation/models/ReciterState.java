package com.pridanor.audiorecitation.models;

import android.content.Context;

import com.pridanor.audiorecitation.ReciterInfoLoader;
import com.pridanor.audiorecitation.Service.PlayerService.PlayerController;
import com.pridanor.audiorecitation.models.preferences.ReciterPreferences;

import java.util.List;

// Reciter constants always needed by
// the app all the process life cycle.
public class ReciterState {
    /**
     * Null until setCurrentReciter sets it or getCurrentReciter loads it from disk.
     */
    public static Recitation currentReciter;
    /**
     * Cache for AppSettings.getSowarNames; holds whichever language was current when it was
     * loaded.
     */
    public static String[] sowarNames;
    // User's favorite reciters list, null until loaded
    private static List<Recitation> favorites;
    /**
     * Null until getReciters or reloadReciters loads it.
     */
    private static List<Recitation> reciters;
    // Current reciter is from fav or all reciters
    public static boolean fromFavorites = false;
    public static boolean repeatEnabled = false;

    // Force the reciters to load if not already, and return them
    public static List<Recitation> getReciters(Context ctx) {
        if (reciters == null) {
            // load from disk
            ReciterInfoLoader rl = new ReciterInfoLoader(ctx);
            reciters = rl.getAllReaders();
        }
        return reciters;
    }

    // Set the current reciter in memory,
    // Save the value on disk, to retrieve after
    // app crash or exit
    public static void setCurrentReciter(Recitation r, boolean fromFavList, Context ctx) {
        // A null reciter is ignored, leaving both the memory state and the saved preference
        // unchanged.
        if (r == null){
            return;
        }

        currentReciter = r;
        fromFavorites = fromFavList;
        // Save current reciter to be able to
        // use it the next time app starts
        ReciterPreferences.saveLastReciter(ctx, fromFavorites, currentReciter.id);
    }

    /**
     * Unlike getReciters, this always reloads from disk.
     */
    public static void reloadReciters(Context ctx) {
        ReciterInfoLoader rl = new ReciterInfoLoader(ctx);
        reciters = rl.getAllReaders();
    }

    // Force the favorites to load if not already, and return them
    public static List<Recitation> getFavorites(Context ctx) {
        if (favorites == null)
            // load from disk
            favorites = new ReciterInfoLoader(ctx).getFavoriteReaders();

        return favorites;
    }

    // After user edit favorites, sync the current reciter
    public static void reselectCurrent(Context ctx){
        // reload the favorites, without checking if already loaded
        favorites = new ReciterInfoLoader(ctx).getFavoriteReaders();
        // Only a reciter picked from favorites can be affected by editing favorites.
        // currentReciter must be set whenever fromFavorites is true.
        if(fromFavorites){
            if(favorites.size() > 0){
                boolean shouldResetCurrentReciter = true;
                for (Recitation currentReciterInFavList : favorites) {
                    // Re-selecting the matched entry stores the freshly loaded object and saves
                    // the preference again.
                    if (currentReciterInFavList.id.equals(currentReciter.id)) {
                        setCurrentReciter(currentReciterInFavList, true, ctx);
                        shouldResetCurrentReciter = false;
                        break;
                    }
                }
                // The current reciter was removed from favorites, so switch to the first favorite
                // and resync the player's sura.
                if(shouldResetCurrentReciter){
                    setCurrentReciter(getFavorites(ctx).get(0), true, ctx);
                    PlayerController.getInstance().syncCurrentSowraId(ctx);
                }
            } else {
                // no favorites left, fall back to the first reciter
                // Throws if the reciter list is empty.
                setCurrentReciter(getReciters(ctx).get(0), false, ctx);
            }
        }
    }

    /**
     * Lazily restores the reciter saved on disk the first time it is needed.
     */
    public static Recitation getCurrentReciter(Context ctx) {
        // check if already loaded
        if (currentReciter == null) {
            loadCurrentReciter(ctx);
        }
        return currentReciter;
    }

    // Load current reciter settings from disk
    private static void loadCurrentReciter(Context ctx) {
        ReciterInfoLoader rl = new ReciterInfoLoader(ctx);
        // if last reciter is from fav list
        fromFavorites = ReciterPreferences.isLastFromFavorites(ctx);
        String reciterId = ReciterPreferences.getLastReciter(ctx);
        currentReciter = rl.getReader(reciterId);
    }
}
