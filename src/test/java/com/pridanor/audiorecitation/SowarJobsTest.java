/*
 * Tests the reciter sura list, favorites, downloads and the download manager against
 * LocalDownloadHost, which serves sura files over HTTP and delivers the download service's
 * intents. The host is started before each test and stopped after it. Setting stall holds a
 * transfer partway, at 25 percent, until release() or the gate lets it go, so a test can inspect
 * rows, notifications and queues while a download runs. The helpers move through MainActivity's
 * tabs, open a reciter screen, find rows by adapter position and trigger action-mode menu items
 * the way a user would.
 */
package com.pridanor.audiorecitation;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridanor.audiorecitation.Service.Downloader.DownloadBroadcaster;
import com.pridanor.audiorecitation.Service.Downloader.DownloadIntentHelper;
import com.pridanor.audiorecitation.Service.PlayerService.PlayerService;
import com.pridanor.audiorecitation.Views.Activitys.ReciterSowarActivity;
import com.pridanor.audiorecitation.Views.DownloaderManager.Activity.DownloadManagerActivity;
import com.pridanor.audiorecitation.Views.DownloaderManager.adapter.DownloadAdapter;
import com.pridanor.audiorecitation.models.Recitation;
import com.pridanor.audiorecitation.models.ReciterState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.pridanor.audiorecitation.LocalDownloadHost.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SowarJobsTest {
    /**
     * Row position of the reciter whose files are named amin_... on the first tab.
     */
    private static final int AMIN = 2;
    private final LocalDownloadHost host = new LocalDownloadHost();
    /**
     * Shared broadcaster that the tests query for which suras are downloading and which are
     * pending.
     */
    private final DownloadBroadcaster downloads = DownloadBroadcaster.getInstance();
    /**
     * Kept so that back() can restart the main screen after a reciter screen closes.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        host.start();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private void launch() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
    }

    private ActivityController<ReciterSowarActivity> open(int tab, int position) {
        // The tab is selected first, and the idle lets its list load before a row is opened.
        main.get().getActionBar().setSelectedNavigationItem(tab);
        idle();
        ActivityController<ReciterSowarActivity> sowar = AppTestSupport.openReciter(main.get(), tab, position);
        // MainActivity is paused and stopped, as it would be with the reciter screen on top, so
        // back() can restart it later.
        main.pause().stop();
        return sowar;
    }

    private ListView openAmin() {
        launch();
        return open(0, AMIN).get().findViewById(R.id.sowar_list_view);
    }

    private void back(ActivityController<?> screen) {
        // The reciter screen is destroyed, and MainActivity is restarted and resumed, so the
        // favorites tab reloads.
        screen.pause().stop().destroy();
        main.restart().resume();
        idle();
    }

    private static View row(ListView list, int position) {
        // getChildAt takes a visible index, so the first visible position is subtracted; this
        // works only for rows on screen.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static void tap(ListView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
        idle();
    }

    private static void longPress(ListView list, int position, int id) {
        row(list, position).findViewById(id).performLongClick();
        idle();
    }

    private static boolean shows(ListView list, int position, int id) {
        return row(list, position).findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void act(ActionMode mode, int id) {
        // Runs a contextual action as if its menu item had been tapped.
        mode.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private String sura(int id) {
        // Sura ids are 1-based, so sura 36 is index 35 of the English name array.
        return host.app.getResources().getStringArray(R.array.sowar_en)[id - 1];
    }

    private List<String> suras(int... ids) {
        List<String> names = new ArrayList<>();
        for (int id : ids) names.add(sura(id));
        return names;
    }

    private static List<String> rowNames(ActivityController<ReciterSowarActivity> sowar) {
        ListView list = sowar.get().findViewById(R.id.sowar_list_view);
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        // Each row is built from the adapter with no view to reuse, so rows scrolled off screen
        // are counted too.
        for (int i = 0; i < adapter.getCount(); i++) names.add(text(adapter.getView(i, null, list), R.id.soraNameTV));
        return names;
    }

    private List<String> favoritesTab() {
        ReciterAdapter adapter = (ReciterAdapter) ((ReciterListFragment) main.get().getFragment(1)).getListAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) ids.add(adapter.getReciterAt(i).id);
        List<String> state = new ArrayList<>();
        for (Recitation r : ReciterState.getFavorites(host.app)) state.add(r.id);
        // The favorites tab's adapter must match the favorites stored in ReciterState, id for id
        // and in the same order.
        assertEquals(ids, state);
        return ids;
    }

    private static List<String> managerRows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Reciter header rows carry headerTV, and sura rows are read by their name.
            rows.add(text(row, row.findViewById(R.id.headerTV) != null ? R.id.headerTV : R.id.soraNameTV));
        }
        return rows;
    }

    private static void managerAction(ListView list, int id) throws ReflectiveOperationException {
        // DownloadAdapter keeps its action mode in a private field, so it is read by reflection to
        // reach the contextual menu.
        Field mode = DownloadAdapter.class.getDeclaredField("actionMode");
        mode.setAccessible(true);
        act((ActionMode) mode.get(list.getAdapter()), id);
    }

    @Test // Job 6
    public void reciterRowOpensItsSurasAndFromFavoritesOnlyFavoriteSuras() {
        // The favorite row is written directly into the database before launch, with suras 36 and
        // 112.
        host.sql("INSERT INTO favorites(readerId, soraId) VALUES (?, ?)", "nour", "36,112");
        launch();
        ActivityController<ReciterSowarActivity> sowar = open(0, 1);
        assertEquals("Nour Hamed", sowar.get().getActionBar().getTitle());
        assertEquals("Mujawwad", sowar.get().getActionBar().getSubtitle());
        // From the full list, all seven suras of the reciter show, and recreating the screen keeps
        // the title and the rows.
        assertEquals(suras(1, 36, 55, 67, 112, 113, 114), rowNames(sowar));
        sowar.recreate();
        assertEquals("Nour Hamed", sowar.get().getActionBar().getTitle());
        assertEquals(suras(1, 36, 55, 67, 112, 113, 114), rowNames(sowar));
        back(sowar);
        // Opened from the favorites tab, the same reciter shows only its favorite suras.
        sowar = open(1, 0);
        assertEquals("Nour Hamed", sowar.get().getActionBar().getTitle());
        assertEquals(suras(36, 112), rowNames(sowar));
    }

    @Test // Job 7
    public void suraStarAddsAndRemovesFavoriteAndReciterFollowsInFavoritesTab() {
        launch();
        ActivityController<ReciterSowarActivity> sowar = open(0, AMIN);
        // Row 2 of this reciter is sura 18, so tapping the star stores "18" as its only favorite.
        tap(sowar.get().findViewById(R.id.sowar_list_view), 2, R.id.favIconIV);
        assertEquals("18", new ReciterInfoLoader(host.app).getFavorite("amin").soraIds);
        back(sowar);
        assertEquals(Arrays.asList("amin"), favoritesTab());
        sowar = open(0, AMIN);
        ListView list = sowar.get().findViewById(R.id.sowar_list_view);
        // A favorite sura's star is drawn at full opacity.
        assertEquals(1.0f, row(list, 2).findViewById(R.id.favIconIV).getAlpha(), 0f);
        tap(list, 2, R.id.favIconIV);
        // Removing the only favorite sura deletes the reciter's favorite row, so it also leaves
        // the favorites tab.
        assertNull(new ReciterInfoLoader(host.app).getFavorite("amin"));
        back(sowar);
        assertEquals(new ArrayList<String>(), favoritesTab());
    }

    @Test // Job 8
    public void downloadIconFetchesSuraWithProgressThenShowsDeleteIcon() throws Exception {
        host.stall = true;
        ListView list = openAmin();
        tap(list, 0, R.id.downloadSowraIV);
        // Tapping the download icon queues exactly one service intent, and it is delivered by hand
        // so the stalled state can be checked.
        Intent request = host.nextServiceIntent();
        assertEquals(DownloadIntentHelper.DOWNLOAD_ACTION, request.getAction());
        host.deliver(request);
        assertTrue(shows(list, 0, R.id.downloadPB) && shows(list, 0, R.id.cancelDownloadIV));
        assertFalse(shows(list, 0, R.id.downloadSowraIV));
        // Waits until the partial file exists, that is, until the transfer has stalled at 25
        // percent.
        host.awaitPartial("amin_001.mp3");
        // The same 25 shows in the percent text, the row's progress bar and the progress extra of
        // the download notification.
        assertEquals("25%", text(row(list, 0), R.id.downloadPercentTV));
        assertEquals(25, ((ProgressBar) row(list, 0).findViewById(R.id.downloadPB)).getProgress());
        assertEquals(25, host.notification("Download in progress").extras.getInt(Notification.EXTRA_PROGRESS));
        host.release();
        // The file is requested by reciter and three-digit sura number, and is stored locally as
        // reciter_sura.mp3.
        assertEquals("/amin/001.mp3", host.requests.get(0));
        assertArrayEquals(LocalDownloadHost.body(), Files.readAllBytes(host.file("amin_001.mp3").toPath()));
        assertTrue(shows(list, 0, R.id.deleteSowraIV));
        assertFalse(shows(list, 0, R.id.downloadPB) || shows(list, 0, R.id.downloadSowraIV));
        assertTrue(host.notified("Download completed"));
        // With nothing left in its queue, the download service stops itself.
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
    }

    @Test // Job 9
    public void selectAllAndDownloadSendsOneRequestAndQueuedSurasFollowOneByOne() throws Exception {
        host.stall = true;
        ListView list = openAmin();
        // A long press on a row starts the contextual action mode on the sura list adapter.
        longPress(list, 0, R.id.openPlayerLL);
        ActionMode mode = ((SoraListAdapter) list.getAdapter()).actionMode;
        act(mode, R.id.action_selectAllItems);
        act(mode, R.id.action_multiDownload);
        Intent request = host.nextServiceIntent();
        assertEquals(DownloadIntentHelper.MULTI_DOWNLOAD_ACTION, request.getAction());
        // Selecting all suras and downloading sends one multi-download intent, not one per sura.
        assertNull(host.nextServiceIntent());
        host.deliver(request);
        assertTrue(downloads.isDownloading("amin", "1"));
        String[] queued = {"2", "18", "112"};
        for (int i = 0; i < queued.length; i++) {
            // Only sura 1 runs; the rest wait in order, each row showing a progress bar with "..."
            // instead of a percentage.
            assertTrue(downloads.isPendingDownload("amin", queued[i]));
            assertTrue(shows(list, i + 1, R.id.downloadPB));
            assertEquals("...", text(row(list, i + 1), R.id.downloadPercentTV));
        }
        // Opening the gate lets the stalled transfer go on.
        host.gate.countDown();
        for (String next : queued) {
            // Each finishRunning completes the running transfer, and the next queued sura then
            // moves from pending to downloading in list order.
            host.finishRunning();
            assertTrue(downloads.isDownloading("amin", next));
            assertFalse(downloads.isPendingDownload("amin", next));
        }
        // The last sura finishes; all four rows show the delete icon and the service stops itself.
        host.finishRunning();
        for (int i = 0; i < 4; i++) assertTrue(shows(list, i, R.id.deleteSowraIV));
        assertTrue(host.file("amin_112.mp3").exists());
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
    }

    @Test // Job 10
    public void cancelStopsRunningDownloadDropsPartialFileAndEmptiesQueue() throws Exception {
        host.stall = true;
        ListView list = openAmin();
        // Three taps queue suras 1, 2 and 18, and the first stalls while it runs.
        for (int position = 0; position < 3; position++) tap(list, position, R.id.downloadSowraIV);
        host.deliver();
        host.awaitPartial("amin_001.mp3");
        // A long press on row 1 starts selection and a tap on row 2 adds to it, so the
        // multi-cancel covers only the two queued suras.
        longPress(list, 1, R.id.openPlayerLL);
        tap(list, 2, R.id.openPlayerLL);
        act(((SoraListAdapter) list.getAdapter()).actionMode, R.id.action_multiCancelDownload);
        host.deliver();
        assertFalse(downloads.isPendingDownload("amin", "2") || downloads.isPendingDownload("amin", "18"));
        // The cancelled queued suras go straight back to the download icon, while the running one
        // goes on.
        assertTrue(shows(list, 1, R.id.downloadSowraIV) && shows(list, 2, R.id.downloadSowraIV));
        tap(list, 0, R.id.cancelDownloadIV);
        host.deliver();
        // After cancel, the stalled transfer is released; its partial file is removed rather than
        // kept.
        host.release();
        assertFalse(host.file("amin_001.mp3").exists());
        assertTrue(shows(list, 0, R.id.downloadSowraIV));
        assertFalse(shows(list, 0, R.id.downloadPB));
        assertTrue(host.notified("Download canceled"));
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
    }

    @Test // Job 11
    public void deleteIconAndMultiDeleteRemoveFilesAndShowDownloadIcon() throws Exception {
        // Files written up front make these rows count as downloaded, so they show the delete
        // icon.
        for (String name : new String[]{"amin_001.mp3", "amin_002.mp3", "amin_018.mp3"}) {
            Files.write(host.file(name).toPath(), LocalDownloadHost.body());
        }
        ListView list = openAmin();
        assertTrue(shows(list, 0, R.id.deleteSowraIV));
        tap(list, 0, R.id.deleteSowraIV);
        assertFalse(host.file("amin_001.mp3").exists());
        assertTrue(shows(list, 0, R.id.downloadSowraIV));
        assertFalse(shows(list, 0, R.id.deleteSowraIV));
        longPress(list, 1, R.id.openPlayerLL);
        tap(list, 2, R.id.openPlayerLL);
        // The selection covers rows 1 and 2, and a multi-delete removes both files at once.
        act(((SoraListAdapter) list.getAdapter()).actionMode, R.id.action_multiDeleteSowar);
        for (int position = 1; position <= 2; position++) {
            assertTrue(shows(list, position, R.id.downloadSowraIV));
            assertFalse(shows(list, position, R.id.deleteSowraIV));
        }
        assertFalse(host.file("amin_002.mp3").exists() || host.file("amin_018.mp3").exists());
    }

    @Test // Job 12
    public void downloadManagerGroupsDownloadsByReciterAndCancelsThem() throws Exception {
        host.stall = true;
        launch();
        // Both requests are delivered before the manager opens, so it lists one running download
        // and two queued ones.
        host.deliver(DownloadIntentHelper.createMultiDownloadIntent(new ArrayList<>(Arrays.asList("1", "2")), "amin", host.app));
        host.deliver(DownloadIntentHelper.createDownloadIntent("78", "ibrahim", host.app));
        host.awaitPartial("amin_001.mp3");
        // The download manager is opened through MainActivity's options menu, and the activity it
        // starts is then built from the recorded intent.
        main.get().onOptionsItemSelected(shadowOf(main.get()).getOptionsMenu().findItem(R.id.action_download_manager));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(DownloadManagerActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DownloadManagerActivity> manager =
                Robolectric.buildActivity(DownloadManagerActivity.class, intent).setup();
        idle();
        ListView list = manager.get().findViewById(R.id.downloadingLV);
        // Rows are grouped under a header row per reciter, in the order the requests arrived.
        assertEquals(Arrays.asList("Amin Saleh", sura(1), sura(2), "Ibrahim Kareem", sura(78)), managerRows(list));
        ProgressBar running = list.getChildAt(1).findViewById(R.id.downloadPB);
        // The running sura shows its real 25 percent, and the queued sura shows an indeterminate
        // bar.
        assertFalse(running.isIndeterminate());
        assertEquals(25, running.getProgress());
        assertTrue(((ProgressBar) list.getChildAt(2).findViewById(R.id.downloadPB)).isIndeterminate());
        // Cancelling the only sura under the second reciter also removes that reciter's header.
        list.getChildAt(4).findViewById(R.id.cancelDownloadIV).performClick();
        host.deliver();
        assertEquals(Arrays.asList("Amin Saleh", sura(1), sura(2)), managerRows(list));
        // A long press starts the manager's action mode, and the actions are then triggered
        // through the adapter's private mode.
        list.getChildAt(2).findViewById(R.id.infoLL).performLongClick();
        idle();
        managerAction(list, R.id.action_selectAllItems);
        managerAction(list, R.id.action_multiCancelDownload);
        host.deliver();
        // After select-all and cancel, the stalled running sura stays listed until its transfer is
        // released; afterwards the list is empty and no partial file is left.
        assertEquals(Arrays.asList("Amin Saleh", sura(1)), managerRows(list));
        host.release();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(host.file("amin_001.mp3").exists());
    }

    @Test // Jobs 8 and 13: a sura played while it downloads streams; once downloaded it plays its file
    public void suraPlayedWhileDownloadingStreamsThenPlaysItsDownloadedFile() throws Exception {
        // A one-element array lets the lambda store the created player.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        // The stream URL points at the local host, and the file path is where the download would
        // land.
        String stream = "http://" + host.hostName + "/nour/067.mp3", file = host.file("nour_067.mp3").getPath();
        AppTestSupport.playable(stream, 60000, 0);
        AppTestSupport.playable(file, 60000, 0);
        host.stall = true;
        launch();
        ReciterSowarActivity sowar = open(0, 1).get();
        // Row 3 of this reciter is sura 67; its download is started and left stalled.
        tap(sowar.findViewById(R.id.sowar_list_view), 3, R.id.downloadSowraIV);
        host.deliver();
        host.awaitPartial("nour_067.mp3");
        AppTestSupport.openSura(sowar, 3);
        Intent play = host.nextServiceIntent();
        // The service is built directly from the play intent, and start ids 1 and 2 are passed by
        // hand.
        PlayerService service = Robolectric.buildService(PlayerService.class, play).create().get();
        service.onStartCommand(play, 0, 1);
        // While only a partial file exists, the sura is streamed.
        assertEquals(DataSource.toDataSource(stream), shadowOf(player[0]).getDataSource());
        host.release();
        AppTestSupport.openSura(sowar, 3);
        service.onStartCommand(host.nextServiceIntent(), 0, 2);
        // Once the download is released and complete, opening the sura again plays the local file.
        assertEquals(DataSource.toDataSource(file), shadowOf(player[0]).getDataSource());
    }

    @Test // Job 18: no network
    public void downloadWithoutNetworkShowsToastAndStartsNoService() {
        ListView list = openAmin();
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed after the screen opens, so the check happens on the download tap
        // itself.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(list, 0, R.id.downloadSowraIV);
        assertEquals("no network available", ShadowToast.getTextOfLatestToast());
        // The tap shows a toast, and no intent reaches the download service.
        assertNull(host.nextServiceIntent());
    }

    @Test // Job 18: failed download
    public void failedDownloadNotifiesAndRowGoesBackToDownloadIcon() throws Exception {
        // The host answers with not found, so the download fails.
        host.notFound = true;
        ListView list = openAmin();
        tap(list, 0, R.id.downloadSowraIV);
        host.deliver();
        host.finishRunning();
        // A failed download posts its notification, returns the row to the download icon and
        // leaves no file.
        assertTrue(host.notified("Download filed"));
        assertTrue(shows(list, 0, R.id.downloadSowraIV));
        assertFalse(shows(list, 0, R.id.downloadPB));
        assertFalse(host.file("amin_001.mp3").exists());
    }

    @Test // Job 18: a request that can't start
    public void requestThatCannotStartShowsItsReason() throws Exception {
        host.stall = true;
        ListView list = openAmin();
        // Sura 18, row 2, already has a file, so tapping its download icon is refused.
        Files.write(host.file("amin_018.mp3").toPath(), LocalDownloadHost.body());
        // Rows 0 and 1 are each tapped twice, so the second tap of each meets a sura that is
        // already running or already queued.
        for (int position : new int[]{2, 0, 0, 1, 1}) tap(list, position, R.id.downloadSowraIV);
        host.deliver();
        // Each refusal shows a toast with its own reason.
        assertTrue(ShadowToast.showedToast("this file is locally"));
        assertTrue(ShadowToast.showedToast("Already downloading"));
        assertTrue(ShadowToast.showedToast("Already Pending download..."));
    }
}
