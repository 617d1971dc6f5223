/*
 * Robolectric tests that drive the player screen and PlayerService together. Each test marks a
 * file or stream URL as playable through AppTestSupport, opens a sura from the reciter list, and
 * then calls serve() to hand every service intent the screen started to one PlayerService
 * instance. The ShadowMediaPlayer create listener keeps the newest MediaPlayer in player, so every
 * assertion checks the player the service made last. A click on the screen or on the
 * notification's expanded view is followed by idling the main looper and serving again, because
 * the service runs only when serve() delivers its intents.
 */
package com.pridanor.audiorecitation;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridanor.audiorecitation.Service.PlayerService.PlayerService;
import com.pridanor.audiorecitation.Views.Activitys.PlayerActivity;
import com.pridanor.audiorecitation.Views.Activitys.ReciterSowarActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static com.pridanor.audiorecitation.AppTestSupport.playable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {

    /**
     * Base of every stream path in these tests; a sura's path appends its three-digit number, so
     * sura 2 streams from STREAM + "002.mp3".
     */
    private static final String STREAM = "http://audio.recitation.example/quran/shatri/";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built by serve() from the first intent it delivers and then reused, so later intents reach
     * the same running service, as they would on a device.
     */
    private ServiceController<PlayerService> service;
    /**
     * Replaced by the create listener each time the app makes a MediaPlayer, so after a stop and a
     * replay it points at the new player.
     */
    private MediaPlayer player;
    /**
     * Incremented before each delivery, so the intents of one test get start ids 1, 2, 3 and so
     * on.
     */
    private int startId;

    @Before
    public void setUp() {
        // Shared process state is reset before the listener and the language are set for this
        // test.
        AppTestSupport.resetProcessState();
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        AppTestSupport.chooseLanguage("en");
    }

    private static void idle() {
        // Runs the tasks already queued on the main looper without moving its clock forward; the
        // tests call idleFor where time must pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ReciterSowarActivity openReciter(int row) {
        // setup() takes MainActivity through create, start and resume, and the idle lets its
        // posted list loading finish before a row is opened.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Opens the given row of the first tab, the full reciter list.
        return AppTestSupport.openReciter(main, 0, row).get();
    }

    private PlayerActivity openPlayer(int reciterRow, int suraRow) {
        return AppTestSupport.openSura(openReciter(reciterRow), suraRow);
    }

    /** Hands every intent started for PlayerService to it, as the system would. */
    private void serve() {
        Intent intent;
        // Drains the queue of started-service intents in order, so an intent a service start
        // itself causes is delivered in the same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                // Only the first intent creates the service; after that, intents go to the
                // existing instance.
                service = Robolectric.buildService(PlayerService.class, intent).create();
            }
            service.get().onStartCommand(intent, 0, ++startId);
            // Idling after each delivery lets the service's posted work run before the next intent
            // arrives.
            idle();
        }
    }

    private void click(PlayerActivity activity, int id) {
        // The click can queue a service start, so the looper is idled and then the queued intent
        // is served.
        activity.findViewById(id).performClick();
        idle();
        serve();
    }

    private void tapNotification(int id) {
        // Requires serve() to have created the service already, because it reads the last
        // notification that service put in the foreground.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        // The expanded RemoteViews is inflated against the application, and the view is clicked
        // there; the click fires that view's pending intent, which queues a service or activity
        // start.
        notification.bigContentView.apply(app, null).findViewById(id).performClick();
        idle();
        serve();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static int icon(PlayerActivity activity) {
        // Returns the resource id the play/pause button's drawable was made from, so a test can
        // tell the play icon from the pause icon.
        return shadowOf(((ImageButton) activity.findViewById(R.id.playPauseBtn)).getDrawable())
                .getCreatedFromResId();
    }

    /** Each control is on the screen whole, its image inside its padding. */
    private static void assertControlsShowWhole(PlayerActivity activity) {
        for (int id : new int[] {R.id.prevBtn, R.id.playPauseBtn, R.id.stopBtn, R.id.nextBtn, R.id.repeatBtn}) {
            ImageButton button = activity.findViewById(id);
            Rect shown = new Rect();
            // The visible rectangle must have the button's full width and height, so no part of
            // the control is clipped off screen.
            assertTrue(button.getGlobalVisibleRect(shown));
            assertTrue(shown.width() == button.getWidth() && shown.height() == button.getHeight());
            RectF image = new RectF(button.getDrawable().getBounds());
            // The drawable's bounds are mapped through the image matrix into the button's content
            // box. For example, a 48-pixel-wide button with 8 pixels of padding on each side has
            // room for an image 32 pixels wide.
            button.getImageMatrix().mapRect(image);
            assertTrue(new RectF(0, 0, button.getWidth() - button.getPaddingLeft() - button.getPaddingRight(),
                    button.getHeight() - button.getPaddingTop() - button.getPaddingBottom()).contains(image));
        }
    }

    private void assertSource(String path) {
        // The player must hold exactly this path as its data source and be playing it.
        assertEquals(DataSource.toDataSource(path), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
    }

    private String errorNotificationTitle() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the title of the error notification that the app posts under this id.
        return shadowOf(manager).getNotification(51619).extras.getString(Notification.EXTRA_TITLE);
    }

    private void assertErrorShown(String title) {
        // A dialog with the same title must still be showing, the notification must carry that
        // title, and the service must have stopped itself.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(
                dialog -> dialog.isShowing() && title.equals(shadowOf(dialog).getTitle().toString())));
        assertEquals(title, errorNotificationTitle());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    // Job 13: a tapped sura plays (downloaded file, else stream), with notification and moving seek bar
    @Test
    public void tappingASuraPlaysItWithNotificationAndMovingSeekBar() throws Exception {
        // A 2048-byte file under this name in the files directory makes sura 1 count as
        // downloaded, while sura 2 has no file and must stream.
        File downloaded = new File(app.getFilesDir(), "shatri_001.mp3");
        try (FileOutputStream out = new FileOutputStream(downloaded)) {
            out.write(new byte[2048]);
        }
        // The second argument is the duration in milliseconds; 60000 later shows as a seek bar
        // maximum of 60000 and a duration text of 00:01:00.
        playable(downloaded.getPath(), 60000, 0);
        playable(STREAM + "002.mp3", 60000, 0);
        ReciterSowarActivity sowar = openReciter(0);
        PlayerActivity activity = AppTestSupport.openSura(sowar, 0);
        // The reciter screen opens the player with this action and passes the sura number as a
        // string extra.
        assertEquals("com.pridanor.audiorecitation.newPlayer", activity.getIntent().getAction());
        assertEquals("1", activity.getIntent().getStringExtra("soraId"));
        assertEquals("Yusuf Adel", text(activity.findViewById(R.id.currentReciterNameTV)));
        assertEquals("Al-Fatiha", text(activity.findViewById(R.id.currentReciterSoraNameTV)));

        // Only now does the service receive the start intent. It picks the downloaded file over
        // the stream.
        serve();
        assertSource(downloaded.getPath());
        RemoteViews controls = shadowOf(service.get()).getLastForegroundNotification().bigContentView;
        assertEquals(R.layout.player_service_notification, controls.getLayoutId());
        assertEquals("Yusuf Adel - Al-Fatiha", text(controls.apply(app, null).findViewById(R.id.titleTV)));

        // Advancing the clock by 3 seconds lets the periodic progress updates run, so the bar
        // reads 3000 of 60000 and the time text reads 00:00:03.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SeekBar seekBar = activity.findViewById(R.id.audioSB);
        assertEquals(60000, seekBar.getMax());
        assertEquals(3000, seekBar.getProgress());
        assertEquals("00:00:03", text(activity.findViewById(R.id.audioTimeTV)));
        assertEquals("00:01:00", text(activity.findViewById(R.id.audioDurationTV)));

        // A second sura opened from the same reciter screen goes to the same service, and because
        // sura 2 has no file it is played from the stream.
        AppTestSupport.openSura(sowar, 1);
        serve();
        assertSource(STREAM + "002.mp3");
    }

    // Job 14: play/pause pauses and resumes; stop resets, and play starts the sura again
    @Test
    public void playPauseAndStop() {
        playable(STREAM + "001.mp3", 60000, 0);
        PlayerActivity activity = openPlayer(0, 0);
        serve();
        // Two seconds of playback let the later check confirm that resuming keeps the position,
        // which must be at least 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        click(activity, R.id.playPauseBtn);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_action_play, icon(activity));
        click(activity, R.id.playPauseBtn);
        assertTrue(player.isPlaying());
        assertTrue(player.getCurrentPosition() >= 2000);
        assertEquals(R.drawable.ic_action_pause, icon(activity));

        // Stop stops the service and resets the seek bar to 0, instead of pausing at the current
        // position.
        click(activity, R.id.stopBtn);
        assertFalse(player.isPlaying());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.audioSB)).getProgress());
        assertEquals(R.drawable.ic_action_play, icon(activity));
        // Keeps the stopped player, so the next assertion can show that play after a stop builds a
        // new MediaPlayer and starts the sura again from its source.
        MediaPlayer stopped = player;
        click(activity, R.id.playPauseBtn);
        assertTrue(player != stopped);
        assertSource(STREAM + "001.mp3");
    }

    // Job 14: the controls show whole on the screen; next and previous step through the reciter's suras
    @Test
    public void nextAndPreviousStepThroughSuras() {
        playable(STREAM + "001.mp3", 60000, 0);
        playable(STREAM + "002.mp3", 60000, 0);
        PlayerActivity activity = openPlayer(0, 0);
        serve();
        // Checked right after playback starts, with the player screen laid out.
        assertControlsShowWhole(activity);

        // Sura 2 is the next row in this reciter's list, and previous returns to sura 1; the sura
        // name on the screen follows each step.
        click(activity, R.id.nextBtn);
        assertSource(STREAM + "002.mp3");
        assertEquals("Al-Baqarah", text(activity.findViewById(R.id.currentReciterSoraNameTV)));
        click(activity, R.id.prevBtn);
        assertSource(STREAM + "001.mp3");
        assertEquals("Al-Fatiha", text(activity.findViewById(R.id.currentReciterSoraNameTV)));
    }

    // Job 14: repeat loops the sura; without it the next sura follows when one ends
    @Test
    public void repeatLoopsTheSuraOtherwiseTheNextFollows() {
        // A 5000 ms duration means 6 seconds of idling always passes the end of the sura.
        playable(STREAM + "001.mp3", 5000, 0);
        playable(STREAM + "002.mp3", 5000, 0);
        PlayerActivity activity = openPlayer(0, 0);
        serve();

        // With repeat on, reaching the end restarts the same sura on the looping player rather
        // than moving on.
        click(activity, R.id.repeatBtn);
        assertTrue(player.isLooping());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        serve();
        assertSource(STREAM + "001.mp3");

        // With repeat off, the completion moves on to sura 2, which is served as a new intent.
        click(activity, R.id.repeatBtn);
        assertFalse(player.isLooping());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        serve();
        assertSource(STREAM + "002.mp3");
    }

    // Job 15: the notification's play/pause, next, previous, close, and tapping its body
    @Test
    public void notificationControlsDriveThePlayer() {
        for (String sura : new String[] {"001", "002", "003"}) {
            playable(STREAM + sura + ".mp3", 60000, 0);
        }
        // Row 1 opens sura 2, so both next (sura 3) and previous (sura 1) have a sura to go to.
        openPlayer(0, 1);
        serve();

        tapNotification(R.id.playPauseIB);
        assertFalse(player.isPlaying());
        tapNotification(R.id.playPauseIB);
        assertTrue(player.isPlaying());
        tapNotification(R.id.nextIB);
        assertSource(STREAM + "003.mp3");
        tapNotification(R.id.previousIB);
        assertSource(STREAM + "002.mp3");

        // Tapping the body starts PlayerActivity instead of a service intent, so the test reads
        // the started-activity queue.
        tapNotification(R.id.notificationBodyLL);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), opened.getComponent().getClassName());

        tapNotification(R.id.closeIB);
        assertFalse(player.isPlaying());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    // Job 17: share sends the sura and reciter names as text/plain, in Arabic when Arabic is chosen
    @Test
    public void shareSendsSuraAndReciterInTheAppLanguage() {
        // The language is chosen before the player opens, so the shared text is built in Arabic.
        AppTestSupport.chooseLanguage("ar");
        PlayerActivity activity = openPlayer(2, 0);

        // A RoboMenu filled by the activity's own onCreateOptionsMenu supplies the real share item
        // to onOptionsItemSelected.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_share));
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The message argument prints the whole shared text when it does not begin with the
        // expected Arabic sentence naming the sura and the reciter.
        assertTrue(text, text.startsWith("انا استمع الان لسورة الفاتحة للقارئ أمين صالح"));
    }

    // Job 18: streaming with no network shows an error dialog and notification
    @Test
    public void streamingWithoutNetworkShowsErrorDialogAndNotification() {
        // The screen is opened while the network is still up, and the network is removed before
        // serve(). The check therefore happens when the service handles the intent, and no data
        // source is ever set.
        openPlayer(0, 0);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        serve();

        assertNull(shadowOf(player).getDataSource());
        assertErrorShown("Network Not Connected");
    }

    // Job 18: a sura the player can't play shows an error dialog and notification
    @Test
    public void unplayableSuraShowsErrorDialogAndNotification() {
        playable(STREAM + "001.mp3", 60000, 1000);
        openPlayer(0, 0);
        serve();

        // Raising an error on the player while it plays makes the app show its error dialog and
        // notification.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        idle();
        assertErrorShown("player error");
        // After the error no further service start is queued.
        assertNull(shadowOf(app).peekNextStartedService());
    }

    // Job 13: an intent with extras but no action only shows the player
    @Test
    public void playerOpenedWithExtrasButNoActionOnlyShowsIt() {
        // MainActivity is set up first, and the player is then opened with a sura extra and no
        // action. It shows the reciter's name, but no service is ever started.
        Robolectric.buildActivity(MainActivity.class).setup();
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(app, PlayerActivity.class).putExtra("soraId", "2")).setup().get();
        assertEquals("Yusuf Adel", text(activity.findViewById(R.id.currentReciterNameTV)));
        assertNull(shadowOf(app).peekNextStartedService());
    }
}
