/*
 * User-level tests of MainActivity. Each starts from reset statics, launches the activity with or
 * without a saved language, drives the action bar tabs, search view, star buttons and settings
 * toggle through Robolectric, and then checks list contents, titles and saved state. Helpers lay
 * out list views so their rows exist, and idle drains every looper before asserting. Later tests
 * also open the reciter and sura screens through AppTestSupport and check what a restart restores.
 */
package com.pridanor.audiorecitation;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pridanor.audiorecitation.Service.PlayerService.PlayerController;
import com.pridanor.audiorecitation.Service.PlayerService.PlayerService;
import com.pridanor.audiorecitation.Views.Activitys.PlayerActivity;
import com.pridanor.audiorecitation.Views.Activitys.ReciterSowarActivity;
import com.pridanor.audiorecitation.models.Recitation;
import com.pridanor.audiorecitation.models.ReciterState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.resetProcessState();
    }

    private SharedPreferences settings() {
        return app.getSharedPreferences("TelawatPreference", Context.MODE_PRIVATE);
    }

    /**
     * Seeding the language first keeps the first-launch dialog from showing; calling launch()
     * alone lets it appear.
     */
    private MainActivity launch(String language) {
        AppTestSupport.chooseLanguage(language);
        return launch();
    }

    private MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Background loopers are drained before the main one, which runs again for anything they
        // posted back.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Menu menu(MainActivity activity) {
        return shadowOf(activity).getOptionsMenu();
    }

    private static ListView list(MainActivity activity, int tab) {
        return ((ReciterListFragment) activity.getFragment(tab)).getListView();
    }

    private static List<String> names(MainActivity activity, int tab) {
        ListView list = list(activity, tab);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Recitation) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private static View row(ListView list, int position) {
        // A zero measure spec and a fixed 1000 by 3000 layout make the list create its child
        // views; getChildAt is offset by the first visible position.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void selectTab(MainActivity activity, int tab) {
        ActionBar bar = activity.getActionBar();
        bar.selectTab(bar.getTabAt(tab));
        idle();
    }

    private static View star(MainActivity activity, int position) {
        View star = row(list(activity, 0), position).findViewById(R.id.favIconBtn);
        // The star gets a single ACTION_UP touch at 0,0; the view is returned so callers can read
        // its alpha after the tap.
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        return star;
    }

    private static List<CharSequence> titles(MainActivity activity) {
        ActionBar bar = activity.getActionBar();
        List<CharSequence> titles = new ArrayList<>();
        // Five entries in order: the bar title, the three tab labels and the now-playing item's
        // title.
        titles.add(bar.getTitle());
        for (int i = 0; i < 3; i++) {
            titles.add(bar.getTabAt(i).getText());
        }
        titles.add(menu(activity).findItem(R.id.action_current_playing).getTitle());
        return titles;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Intent pickSura(ReciterSowarActivity sowar, int position) {
        ListView list = sowar.findViewById(R.id.sowar_list_view);
        row(list, position).findViewById(R.id.openPlayerLL).performClick();
        idle();
        // Only returns the intent the tap started; the player itself is not built.
        return shadowOf(sowar).getNextStartedActivity();
    }

    // Job 1: the first launch asks for the language; Arabic is saved and shown; no dialog next time.
    @Test
    public void firstLaunchLanguageChoice() {
        // No language is saved, so this launch shows the first-launch dialog.
        MainActivity activity = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // The positive button picks Arabic, as the saved value and the Arabic titles below show.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("ar", settings().getString("Language", null));
        assertEquals(List.of("تلاوات", "القراء", "المفضلة", "الإعدادات", "يُشغَّل الآن"), titles(activity));
        // Statics and the recorded dialog are cleared while preferences stay, as in a restart.
        AppTestSupport.resetProcessState();
        ShadowAlertDialog.reset();
        MainActivity again = launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("تلاوات", again.getActionBar().getTitle());
    }

    // Job 2: tab 0 rows show each reciter's name and second name from the Arabic table.
    @Test
    public void browseAllReciters() {
        ListView list = list(launch("ar"), 0);
        // Four reciters in table order, with the name on the first line and the second name on the
        // second.
        String[][] expected = {{"يوسف عادل", "مرتل"}, {"نور حامد", "مجود"}, {"أمين صالح", "مرتل"}, {"إبراهيم كريم", "معلم"}};
        assertEquals(expected.length, list.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], text(row(list, i), R.id.firstLine));
            assertEquals(expected[i][1], text(row(list, i), R.id.secondLine));
        }
    }

    // Job 3: search filters the current tab with hamza folding, keeps text per tab, and clears on collapse or back.
    @Test
    public void searchReciters() {
        MainActivity activity = launch("ar");
        // Starring rows 2 and 3 fills the favorites tab, so it has its own list to search.
        star(activity, 2);
        star(activity, 3);
        MenuItem item = menu(activity).findItem(R.id.action_search);
        SearchView search = (SearchView) item.getActionView();
        item.expandActionView();
        // The query lacks the hamza yet matches the spelling with it, which shows the folding.
        search.setQuery("ابراهيم", false);
        idle();
        assertEquals(List.of("إبراهيم كريم"), names(activity, 0));
        selectTab(activity, 1);
        // Tab 1 shows an empty query, so the text typed for tab 0 stays with tab 0.
        assertEquals("", search.getQuery().toString());
        search.setQuery("امين", false);
        idle();
        assertEquals(List.of("أمين صالح"), names(activity, 1));
        selectTab(activity, 0);
        assertEquals("ابراهيم", search.getQuery().toString());
        assertEquals(List.of("إبراهيم كريم"), names(activity, 0));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back with a query open clears tab 0's search instead of finishing the activity, while
        // tab 1 keeps its own text.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(activity.isFinishing());
        assertEquals(4, names(activity, 0).size());
        selectTab(activity, 1);
        assertEquals("امين", search.getQuery().toString());
        assertEquals(List.of("أمين صالح"), names(activity, 1));
        // Collapsing clears the search and brings back both favorites.
        item.collapseActionView();
        idle();
        assertEquals(List.of("أمين صالح", "إبراهيم كريم"), names(activity, 1));
    }

    // Job 4: the star adds the reciter to tab 1 and a second tap removes it.
    @Test
    public void favoriteReciters() {
        MainActivity activity = launch("en");
        // The first tap marks Amin Saleh at full alpha; the second unmarks him at 0.3 and empties
        // tab 1.
        assertEquals(1.0f, star(activity, 2).getAlpha(), 0.001);
        assertEquals(List.of("Amin Saleh"), names(activity, 1));
        assertEquals(0.3f, star(activity, 2).getAlpha(), 0.001);
        assertEquals(List.of(), names(activity, 1));
    }

    // Job 5: the settings toggle saves and broadcasts English; lists, titles and the current reciter follow.
    @Test
    public void settingsChangeLanguage() {
        MainActivity activity = launch("ar");
        // Opening row 2 and picking its first sura makes Amin Saleh the current reciter while in
        // Arabic.
        pickSura(AppTestSupport.openReciter(activity, 0, 2).get(), 0);
        assertEquals("أمين صالح", ReciterState.getCurrentReciter(app).name);
        selectTab(activity, 2);
        ToggleButton toggle = activity.findViewById(R.id.changeLanguageToggleBtn);
        // The toggle starts checked while the language is Arabic.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        idle();
        assertEquals("en", settings().getString("Language", null));
        Intent sent = null;
        // Keeps the last LanguageChanged broadcast; if none was sent, the test fails on the null
        // intent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.pridanor.audiorecitation.LanguageChanged".equals(intent.getAction())) {
                sent = intent;
            }
        }
        assertEquals("en", sent.getStringExtra("language"));
        assertEquals(List.of("Yusuf Adel", "Nour Hamed", "Amin Saleh", "Ibrahim Kareem"), names(activity, 0));
        assertEquals(List.of("Telawat", "RECITERS", "FAVORITES", "SETTINGS", "Now playing"), titles(activity));
        // The current reciter's name follows the switch as well, now reading from the English
        // data.
        assertEquals("Amin Saleh", ReciterState.getCurrentReciter(app).name);
        assertTrue(activity.findViewById(R.id.adView).isShown());
    }

    // Job 16: the now-playing item shows while PlayerService lives, opens the player, and hides after.
    @Test
    public void nowPlayingItem() {
        MainActivity activity = launch("en");
        MenuItem playing = menu(activity).findItem(R.id.action_current_playing);
        assertFalse(playing.isVisible());
        // Creating the PlayerService alone, without starting it, is enough to show the item.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class).create();
        idle();
        assertTrue(playing.isVisible());
        assertTrue(menu(activity).performIdentifierAction(R.id.action_current_playing, 0));
        assertEquals(PlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Destroying it hides the item again.
        service.destroy();
        idle();
        assertFalse(playing.isVisible());
    }

    // Job 19: after a restart the last reciter, its favorites origin and the last sura come back.
    @Test
    public void picksUpWhereItLeftOff() {
        MainActivity activity = launch("en");
        // Stars Amin Saleh, so he is the only reciter on tab 1.
        star(activity, 2);
        selectTab(activity, 1);
        // Row 0 of tab 1 is Amin, and sura row 2 is sura 18, as the restored state below shows.
        Intent player = pickSura(AppTestSupport.openReciter(activity, 1, 0).get(), 2);
        // The player is built, so the choice gets as far as playback before the restart.
        Robolectric.buildActivity(PlayerActivity.class, player).setup();
        idle();
        // Clearing statics while preferences and the database stay simulates a process restart.
        AppTestSupport.resetProcessState();
        launch();
        assertEquals("amin", ReciterState.getCurrentReciter(app).id);
        assertTrue(ReciterState.fromFavorites);
        assertEquals("18", PlayerController.getInstance().getCurrentSowraId(app));
    }
}
