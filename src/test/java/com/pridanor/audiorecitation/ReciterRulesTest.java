/*
 * Tests the rules behind the reciter lists without going through the screens. They cover
 * ReciterAdapter's search filter, how ReciterInfoLoader stores favorite suras as a comma-separated
 * list per reciter, how it joins favorites with the reciter table, and how DatabaseInstaller
 * recovers from a failed copy. Each test begins with reset process state and English chosen, and
 * the database tests install the bundled database before they build a loader.
 */
package com.pridanor.audiorecitation;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Looper;

import com.pridanor.audiorecitation.helpers.DatabaseInstaller;
import com.pridanor.audiorecitation.models.Recitation;
import com.pridanor.audiorecitation.models.Reciter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReciterRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppTestSupport.resetProcessState();
        AppTestSupport.chooseLanguage("en");
    }

    private static List<String> filter(ReciterAdapter adapter, String query) {
        // The filter works on a background looper and posts its results to the main looper. Idling
        // every looper and then the main looper makes the results reach the adapter before it is
        // read.
        adapter.getFilter().filter(query);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the matching ids in adapter order; an empty query keeps all five rows.
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(adapter.getReciterAt(i).id);
        }
        return ids;
    }

    // Rule: ReciterFilter matches a case-insensitive substring of name + " " + second name, folding أ and إ to ا.
    @Test
    public void reciterFilterMatching() {
        // The second and third constructor arguments form the searched text; "adel murattal"
        // matches only because the two fields are joined with a space.
        List<Recitation> all = List.of(
                new Recitation("shatri", "Yusuf Adel", "Murattal", "", "1", ""),
                new Recitation("nour", "Nour Hamed", "Mujawwad", "", "1", ""),
                new Recitation("amin", "أمين صالح", "مرتل", "", "1", ""),
                new Recitation("ibrahim", "إبراهيم كريم", "معلم", "", "1", ""),
                new Recitation("ahmad", "احمد نبيل", "مرتل", "", "1", ""));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReciterAdapter adapter = new ReciterAdapter(activity, all);
        assertEquals(List.of("shatri"), filter(adapter, "yUSUF"));
        assertEquals(List.of("shatri"), filter(adapter, "adel murattal"));
        assertEquals(List.of("nour"), filter(adapter, "MUJAWWAD"));
        assertEquals(List.of("amin"), filter(adapter, "امين"));
        // A query written with either hamza form matches a name written with the other, because
        // both fold to the bare alef.
        assertEquals(List.of("amin"), filter(adapter, "إمين"));
        assertEquals(List.of("ibrahim"), filter(adapter, "ابراهيم"));
        assertEquals(List.of("ahmad"), filter(adapter, "أحمد"));
        // Two recitations share this second field, and they come back in their original order.
        assertEquals(List.of("amin", "ahmad"), filter(adapter, "مرتل"));
        assertEquals(List.of(), filter(adapter, "zz"));
        assertEquals(5, filter(adapter, "").size());
    }

    // Rule: favorites keep one row per reciter with no duplicate suras; removing the last sura deletes the row.
    @Test
    public void favoriteSuras() {
        // The loader reads the installed database, so installation has to come first.
        DatabaseInstaller.installDatabase(app);
        ReciterInfoLoader loader = new ReciterInfoLoader(app);
        loader.addFavorite(new Reciter("1,2", "nour"));
        Recitation nour = loader.getReader("nour");
        // addSora and removeSora work from the Recitation's own sura list, so it is loaded first
        // from the stored "1,2".
        nour.setSowar(loader.getFavorite("nour").soraIds);
        loader.addSora(nour, "36");
        // Adding 36 a second time leaves a single 36, giving "1,2,36".
        loader.addSora(nour, "36");
        assertEquals("1,2,36", loader.getFavorite("nour").soraIds);
        // Removing sura 2 from the middle keeps the order of the rest, giving "1,36".
        loader.removeSora(nour, "2");
        assertEquals("1,36", loader.getFavorite("nour").soraIds);
        loader.removeSora(nour, "1");
        loader.removeSora(nour, "36");
        // Once the last sura is removed, the favorite row is deleted, not left with an empty list.
        assertNull(loader.getFavorite("nour"));
    }

    // Rule: getFavoriteReaders joins favorites with the language's table, carries the favorite suras, ordered by name.
    @Test
    public void favoriteReadersJoinedAndOrdered() {
        DatabaseInstaller.installDatabase(app);
        ReciterInfoLoader loader = new ReciterInfoLoader(app);
        // The rows are added out of name order, and the result must come back sorted by name, each
        // with its own sura list.
        loader.addFavorite(new Reciter("78,80", "ibrahim"));
        loader.addFavorite(new Reciter("1,36", "nour"));
        loader.addFavorite(new Reciter("18", "amin"));
        List<Recitation> favorites = loader.getFavoriteReaders();
        List<String> rows = new ArrayList<>();
        for (Recitation r : favorites) {
            // Each row holds the name and the second name from the language's table, plus the
            // favorite suras.
            rows.add(r.name + "|" + r.englishName + "|" + r.getSowar());
        }
        assertEquals(List.of("Amin Saleh|Murattal|18", "Ibrahim Kareem|Teaching|78,80", "Nour Hamed|Mujawwad|1,36"), rows);
    }

    // Rule: a database copy that fails leaves no file behind, so the next start copies it whole
    @Test
    public void failedDatabaseCopyIsRetried() {
        // A context whose getResources throws makes the copy fail partway.
        DatabaseInstaller.installDatabase(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                throw new Resources.NotFoundException("telawat");
            }
        });
        // No file is left behind, so the next install does not mistake a partial copy for a
        // finished one.
        assertFalse(app.getDatabasePath("telawat.db").exists());
        DatabaseInstaller.installDatabase(app);
        // The retry copies the whole database, so all four reciters can be read.
        assertEquals(4, new ReciterInfoLoader(app).getAllReaders().size());
    }
}
