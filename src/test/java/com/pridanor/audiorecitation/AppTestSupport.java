/*
 * Shared setup and UI driving for Robolectric tests. resetProcessState clears the app's statics by
 * reflection and chooseLanguage seeds the preferences read at launch; both are meant to run before
 * MainActivity is built. openReciter and openSura then walk the app's own navigation: each taps a
 * row, builds the activity from the intent the tap started and drains the main looper. playable
 * registers a path with ShadowMediaPlayer so a player can prepare it.
 */
package com.pridanor.audiorecitation;

import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.pridanor.audiorecitation.Service.Downloader.DownloaderService;
import com.pridanor.audiorecitation.Service.PlayerService.PlayerController;
import com.pridanor.audiorecitation.Service.PlayerService.PlayerService;
import com.pridanor.audiorecitation.Service.PlayerService.prefs.LastSowraPrefs;
import com.pridanor.audiorecitation.Views.Activitys.PlayerActivity;
import com.pridanor.audiorecitation.Views.Activitys.ReciterSowarActivity;
import com.pridanor.audiorecitation.helpers.AppSettings;
import com.pridanor.audiorecitation.models.ReciterState;
import com.pridanor.audiorecitation.models.preferences.ReciterPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app keeps its state in statics, which outlive one test in Robolectric's sandbox: each test
 * starts from a fresh process's state.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Nulls the cached objects, gives the flags fixed starting values and gives pendingDownloads a
     * new empty list, so nothing one test cached or queued is seen by the next.
     */
    public static void resetProcessState() {
        setStatic(AppSettings.class, "prefs", null);
        setStatic(ReciterPreferences.class, "prefs", null);
        setStatic(LastSowraPrefs.class, "preferences", null);
        setStatic(ReciterState.class, "currentReciter", null);
        setStatic(ReciterState.class, "sowarNames", null);
        setStatic(ReciterState.class, "favorites", null);
        setStatic(ReciterState.class, "reciters", null);
        setStatic(ReciterState.class, "fromFavorites", false);
        setStatic(ReciterState.class, "repeatEnabled", false);
        setStatic(PlayerController.class, "instance", null);
        setStatic(DownloaderService.class, "downloadThread", null);
        setStatic(DownloaderService.class, "pendingDownloads", new ArrayList<>());
        setStatic(PlayerService.class, "mediaPlayer", null);
        setStatic(PlayerService.class, "paused", false);
        setStatic(PlayerService.class, "preparing", false);
        setStatic(PlayerService.class, "destroyed", true);
    }

    /** The language as if chosen at first launch, so the language dialog does not show. */
    public static void chooseLanguage(String language) {
        // commit writes synchronously, so the values are stored before the next activity reads
        // them; a false isAppOpeningForFirstTime is what keeps the dialog away.
        RuntimeEnvironment.getApplication().getSharedPreferences("TelawatPreference", Context.MODE_PRIVATE).edit()
                .putBoolean("isAppOpeningForFirstTime", false).putString("Language", language).commit();
    }

    /** Taps a reciter row of a tab and opens the sura list the app starts for it. */
    public static ActivityController<ReciterSowarActivity> openReciter(MainActivity main, int tab, int position) {
        ListView reciters = ((ReciterListFragment) main.getFragment(tab)).getListView();
        // getChildAt counts from the first visible row, so position must be on screen; the same
        // number is also passed as the item id.
        reciters.performItemClick(reciters.getChildAt(position), position, position);
        // setup runs the activity through create, start and resume with the intent the tap
        // started.
        ActivityController<ReciterSowarActivity> sowar = Robolectric.buildActivity(ReciterSowarActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return sowar;
    }

    /** Taps a sura row and opens the player the app starts for it. */
    public static PlayerActivity openSura(ReciterSowarActivity sowar, int position) {
        ListView suras = sowar.findViewById(R.id.sowar_list_view);
        // The tap goes to the row's openPlayerLL view, not to the row itself.
        suras.getChildAt(position).findViewById(R.id.openPlayerLL).performClick();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class,
                shadowOf(sowar).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    /** Lets the host's media player play the file or URL at path. */
    public static void playable(String path, int durationMs, int preparationDelayMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(durationMs, preparationDelayMs));
    }

    public static void setStatic(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            // Field.set unboxes a Boolean for the boolean flags; a missing field name ends the
            // test with an AssertionError.
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
