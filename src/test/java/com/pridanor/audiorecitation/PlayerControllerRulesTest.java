/*
 * Checks how the player's next and previous buttons step through suras, across reciters and, when
 * the player was started from the favorites tab, among favorites only. Each test opens a player
 * through the app's own taps and clears the services started so far. It then clicks buttons and
 * reads the reciter and sura ids from each play request the player starts.
 */
package com.pridanor.audiorecitation;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;

import com.pridanor.audiorecitation.Views.Activitys.PlayerActivity;
import com.pridanor.audiorecitation.Views.Activitys.ReciterSowarActivity;
import com.pridanor.audiorecitation.helpers.DatabaseInstaller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerControllerRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.resetProcessState();
        AppTestSupport.chooseLanguage("en");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity launch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private PlayerActivity openPlayer(MainActivity main, int tab, int reciterRow, int suraRow) {
        PlayerActivity player = AppTestSupport.openSura(AppTestSupport.openReciter(main, tab, reciterRow).get(), suraRow);
        // Clearing here leaves only the requests from button clicks for steps to read.
        shadowOf(app).clearStartedServices();
        return player;
    }

    /** Clicks the given player buttons in turn; returns "reciter/sura" of each play request. */
    private List<String> steps(PlayerActivity player, int... buttons) {
        List<String> played = new ArrayList<>();
        for (int button : buttons) {
            player.findViewById(button).performClick();
            idle();
            // Each click is expected to start a service, whose two extras give the reciter and
            // sura ids.
            Intent play = shadowOf(app).getNextStartedService();
            played.add(play.getStringExtra("reciterIdExtraKey") + "/" + play.getStringExtra("sowraIdExtraKey"));
        }
        return played;
    }

    // Rule: within a reciter's list, past its last sura to the next reciter, before its first back, wrapping around
    @Test
    public void nextAndPreviousStepAcrossAllReciters() {
        MainActivity main = launch();
        PlayerActivity nour = openPlayer(main, 0, 1, 3);
        // From nour's sura row 3, next reaches 114 and then crosses to amin/1; previous returns to
        // nour's last suras.
        assertEquals(Arrays.asList("nour/112", "nour/113", "nour/114", "amin/1", "nour/114", "nour/113"),
                steps(nour, R.id.nextBtn, R.id.nextBtn, R.id.nextBtn, R.id.nextBtn, R.id.prevBtn, R.id.prevBtn));

        PlayerActivity ibrahim = openPlayer(main, 0, 3, 4);
        // From ibrahim's sura row 4, next goes to shatri/1 and previous comes back to ibrahim/82.
        assertEquals(Arrays.asList("shatri/1", "ibrahim/82"), steps(ibrahim, R.id.nextBtn, R.id.prevBtn));
    }

    // Rule: started from favorites, only favorite reciters and their favorite suras are stepped
    @Test
    public void fromFavoritesOnlyFavoritesAreStepped() {
        DatabaseInstaller.installDatabase(app);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("telawat.db").getPath(), null, 0);
        // Each favorites row holds a reader id and a comma-separated list of sura ids; the rows
        // are inserted before launch.
        for (String[] favorite : new String[][] {{"nour", "36,113"}, {"ibrahim", "80"}}) {
            ContentValues row = new ContentValues();
            row.put("readerId", favorite[0]);
            row.put("soraId", favorite[1]);
            db.insert("favorites", null, row);
        }
        db.close();
        MainActivity main = launch();
        // Selecting tab 1 makes the reciter opened below count as opened from favorites.
        main.getActionBar().setSelectedNavigationItem(1);
        idle();

        ReciterSowarActivity sowar = AppTestSupport.openReciter(main, 1, 1).get();
        PlayerActivity nour = AppTestSupport.openSura(sowar, 0);
        shadowOf(app).clearStartedServices();
        // Next goes to 113, then to ibrahim's only favorite 80, then wraps to nour/36; previous
        // retraces the same steps.
        assertEquals(Arrays.asList("nour/113", "ibrahim/80", "nour/36", "ibrahim/80", "nour/113"),
                steps(nour, R.id.nextBtn, R.id.nextBtn, R.id.nextBtn, R.id.prevBtn, R.id.prevBtn));

        // the playing sura leaves the favorites: previous goes to the reciter's first favorite sura
        ListView suras = sowar.findViewById(R.id.sowar_list_view);
        // The tap lands on row 1's favIconIV, the row of the playing sura 113.
        suras.getChildAt(1).findViewById(R.id.favIconIV).performClick();
        idle();
        assertEquals(Arrays.asList("nour/36"), steps(nour, R.id.prevBtn));
    }
}
