/*
 * Plays a reciter's sowra through one static MediaPlayer as a foreground service driven by intent
 * actions. A play command recreates the player, requests audio focus and prepares either a fully
 * downloaded local file or the stream URL; onPrepared then starts playback and the controls
 * notification. Each pause, resume or stop broadcasts a playing, paused or stopped state through
 * PlayerController. Static fields such as mediaPlayer, paused and preparing let other classes in
 * the package read player state and let ProgressUpdater poll it every second. The next and
 * previous receivers are registered in onCreate and unregistered in onDestroy, where the player is
 * released and audio focus abandoned.
 */
package com.pridanor.audiorecitation.Service.PlayerService;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.pridanor.audiorecitation.R;
import com.pridanor.audiorecitation.Service.Downloader.DownloadBroadcaster;
import com.pridanor.audiorecitation.Service.Downloader.download.DownloadFactory;
import com.pridanor.audiorecitation.Service.Downloader.download.DownloadFiles;
import com.pridanor.audiorecitation.Views.Activitys.PlayerActivity;
import com.pridanor.audiorecitation.models.Recitation;
import com.pridanor.audiorecitation.models.ReciterState;
import com.pridanor.audiorecitation.helpers.AppSettings;
import com.pridanor.audiorecitation.helpers.NetworkChecker;

import java.io.IOException;

/**
 * The service itself is the error, prepared and completion listener that createPlayer installs,
 * and the focus listener passed to requestAudioFocus.
 */
@SuppressWarnings({"FieldCanBeLocal", "deprecation"})
public class PlayerService extends Service
        implements MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

    // The waiting and the controls notifications share this id, so each startForeground call
    // replaces the previous one.
    private final int foregroundId = 1619;
    // True after pauseMedia and false after stopMedia or resumeMedia. seekTo and ProgressUpdater
    // both treat a paused player as seekable and reportable.
    static boolean paused = false;

    public PlayerService() {
        //this is default constructor
    }

    protected static boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    protected static boolean isPaused() {
        return paused;
    }

    // Set only on the streaming path, in startPlaybackForeground. It is cleared by hideLoading in
    // onPrepared or by releasePlayer.
    private static boolean preparing = false;
    protected static boolean isPreparing() {
        return preparing;
    }

    // True before the first onCreate and again after onDestroy.
    private static boolean destroyed = true;
    protected static boolean isDestroyed() {
        return destroyed;
    }

    //Notification Failed when internet not connected
    private final int errorNotificationId = 51619;
    private final String networkErrorTitle = "Network Not Connected";
    private final String networkErrorText = "Please connect to a network and try again";

    private final String playerErrorTitle = "player error";
    private final String playerErrorText = "can't play unknown error";

    final int progressIntervalMs = 1000;
    int duration = 0;
    int position = 0;
    // Created with no looper argument, so it posts to the thread that constructs the service;
    // ProgressUpdater reposts itself through it.
    final Handler handler = new Handler();

    private AudioManager audioManager;
    // Set only on a transient loss while playing, so a later focus gain resumes only in that case.
    private boolean resumeAfterFocusLoss;


    private Runnable progressUpdater = new ProgressUpdater(PlayerService.this);

    // The same action string filters the receiver and builds the button's PendingIntent; the two
    // must match for the next button to work.
    private final String nextAction = "com.pridanor.audiorecitation.playerNotificationNext";
    private BroadcastReceiver nextReceiver = new NextReceiver(PlayerService.this);
    private final String prevAction = "com.pridanor.audiorecitation.playerNotificationPrev";
    private BroadcastReceiver prevReceiver = new PrevReceiver(PlayerService.this);

    // media player
    static MediaPlayer mediaPlayer;

    // Returns 0 when there is no player.
    protected static int getDuration() {
        int play_durtion = 0;
        if (mediaPlayer != null) {
            play_durtion = mediaPlayer.getDuration();
        }
        return play_durtion;
    }

    protected static int getCurrentPosition() {
        int play_position = 0;
        if (mediaPlayer != null) {
            play_position = mediaPlayer.getCurrentPosition();
        }
        return play_position;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // While looping, onCompletion does not advance to the next sura.
    protected static void setLooping(Boolean value) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(value);
        }
    }

    // stopSelf leads to onDestroy, which releases the player and the receivers.
    private void stopPlayback() {
        stopMedia();
        stopSelf();
    }

    private void pausePlayback() {
        pauseMedia();
    }

    private void resumePlayback() {
        resumeMedia();
    }

    private void unregisterControlReceiver(BroadcastReceiver receiver) {
        // Must be paired with the registration in onCreate; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(receiver);
    }

    private void unregisterControlReceivers() {
        unregisterNextReceiver();
        unregisterPrevReceiver();
    }

    private void registerControlReceiver(BroadcastReceiver receiver, String action) {
        registerReceiver(receiver, new IntentFilter(action));
    }

    private void seekTo(int msec) {
        // Ignored while preparing or stopped, where seeking is not allowed.
        if (mediaPlayer != null && (mediaPlayer.isPlaying() || paused)) {
            mediaPlayer.seekTo(msec);
        }
    }

    private void seekFromIntent(Intent intent) {
        // A missing extra seeks to 0, the start of the track.
        int newSeek = intent.getIntExtra("newSeek", 0);
        seekTo(newSeek);
    }

    private void broadcastState(String state) {
        PlayerController.getInstance().broadcastPlayerStates(this, state);
    }

    private int requestAudioFocus() {
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    // Takes the sowra first but passes the reciter first to buildFileName.
    private String getLocalFileName(String sowraId, String reciterId) {
        return DownloadFiles.buildFileName(reciterId, sowraId);
    }

    //methods
    private void startPlaybackForeground() {
        PlayerController.getInstance().broadcastLoading(this, true);
        // Used only on the streaming path, where the waiting notification covers the loading time.
        startWaitingForeground();
        preparing = true;
    }

    private void hideLoading() {
        PlayerController.getInstance().broadcastLoading(this, false);
        preparing = false;
    }

    /**
     * Runs the service in the foreground with the player controls notification,
     * using the expanded layout where supported and the legacy one otherwise.
     */
    private void startForegroundNotification() {
        // The expanded layout goes into bigContentView; older versions get only the legacy layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            startForeground(foregroundId, buildExpandedNotification());
        } else {
            startForeground(foregroundId, buildLegacyNotification());
        }
    }

    private void startWaitingForeground() {
        startForeground(foregroundId, buildWaitingNotification());
    }

    private void showNetworkError() {
        // Both an in-app broadcast and a system notification report the error, because the service
        // stops right after.
        PlayerController.getInstance().
                broadcastPlayerError(PlayerService.this, networkErrorTitle, networkErrorText);
    }

    private void showNetworkErrorNotification() {
        getNotificationManager().notify(errorNotificationId, buildNetworkErrorNotification());
    }

    private void showPlayerError() {
        PlayerController.getInstance().
                broadcastPlayerError(PlayerService.this, playerErrorTitle, playerErrorText);
    }

    private void showPlayerErrorNotification() {
        getNotificationManager().notify(errorNotificationId, buildPlayerErrorNotification());
    }

    // Looked up on each call; nothing is cached.
    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification buildPlayerErrorNotification() {
        return new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(playerErrorTitle)
                .setContentText(playerErrorText).build();
    }

    private Notification buildNetworkErrorNotification() {
        return new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(networkErrorTitle)
                .setContentText(networkErrorText)
                .build();
    }

    private Notification buildWaitingNotification() {
        return new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Wait...")
                .setContentText("In progress")
                .build();
    }

    private Notification buildLegacyNotification() {
        return new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher_normal)
                .setContent(buildLegacyRemoteViews()).build();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Notification buildExpandedNotification() {
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher_normal)
                .setContent(buildLegacyRemoteViews())
                .setPriority(Notification.PRIORITY_MAX)
                .build();
        // The collapsed view uses the legacy layout and the expanded one the full layout.
        // PRIORITY_MAX keeps the notification at the top, where it is shown expanded.
        notification.bigContentView = buildRemoteViews();
        return notification;
    }

    private RemoteViews buildLegacyRemoteViews() {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.player_service_notification_old_version);
        remoteViews.setTextViewText(R.id.titleTV, getNotificationTitle());
        remoteViews.setTextViewText(R.id.descriptionTV, getNotificationText());
        remoteViews.setOnClickPendingIntent(R.id.notificationBodyLL, buildContentIntent());
        // Requires a non-null player; the only caller, startForegroundNotification, is reached
        // from pauseMedia and resumeMedia only after they check mediaPlayer. A playing player
        // shows a pause button, otherwise a resume button.
        if (mediaPlayer.isPlaying()) {
            remoteViews.setImageViewResource(R.id.playPauseIB, R.drawable.ic_action_pause);
            remoteViews.setOnClickPendingIntent(R.id.playPauseIB, PlayerIntents.pausePendingIntent(this));
        } else {
            remoteViews.setImageViewResource(R.id.playPauseIB, R.drawable.ic_action_play);
            remoteViews.setOnClickPendingIntent(R.id.playPauseIB, PlayerIntents.resumePendingIntent(this));
        }
        remoteViews.setOnClickPendingIntent(R.id.previousIB, buildPrevIntent());
        remoteViews.setOnClickPendingIntent(R.id.nextIB, buildNextIntent());
        remoteViews.setOnClickPendingIntent(R.id.closeIB, PlayerIntents.stopPendingIntent(this));
        return remoteViews;
    }

    private RemoteViews buildRemoteViews() {
        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.player_service_notification);
        remoteViews.setTextViewText(R.id.titleTV, getNotificationTitle());
        remoteViews.setTextViewText(R.id.descriptionTV, getNotificationText());
        remoteViews.setOnClickPendingIntent(R.id.notificationBodyLL, buildContentIntent());
        if (mediaPlayer.isPlaying()) {
            remoteViews.setImageViewResource(R.id.playPauseIB, R.drawable.ic_action_pause);
            remoteViews.setOnClickPendingIntent(R.id.playPauseIB, PlayerIntents.pausePendingIntent(this));
        } else {
            remoteViews.setImageViewResource(R.id.playPauseIB, R.drawable.ic_action_play);
            remoteViews.setOnClickPendingIntent(R.id.playPauseIB, PlayerIntents.resumePendingIntent(this));
        }
        remoteViews.setOnClickPendingIntent(R.id.previousIB, buildPrevIntent());
        remoteViews.setOnClickPendingIntent(R.id.nextIB, buildNextIntent());
        remoteViews.setOnClickPendingIntent(R.id.closeIB, PlayerIntents.stopPendingIntent(this));
        return remoteViews;
    }

// this will navigate to the activity of player from the notification bar

    private PendingIntent buildContentIntent() {
        Intent intent = new Intent(this, PlayerActivity.class);
        // Includes PlayerActivity's parent stack, so Back from the activity opened by the
        // notification goes to its parent rather than out of the app.
        return TaskStackBuilder.create(this)
                .addNextIntentWithParentStack(intent)
                .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private String getNotificationTitle() {
        String[] arrTitle;
        arrTitle = AppSettings.getSowarNames(this, false);
        String sowraId = PlayerController.getInstance().getCurrentSowraId(this);
        String title;
        // The sowra id is 1-based, e.g. "1" reads index 0.
        title = arrTitle[Integer.parseInt(sowraId) - 1];
        Recitation recitation = ReciterState.getCurrentReciter(this);
        title = recitation.name + " - " + title;
        return title;
    }

    private String getNotificationText() {
        Recitation recitation = ReciterState.getCurrentReciter(this);
        return recitation.englishName;
    }

    private void startPlayback(String sowraId, String reciterId, String reciterHostName) {
        // Releases any current player first, so a new play command replaces the current track.
        createPlayer();
        // An empty or null sowra id throws here.
        String sowra = DownloadFactory.padSowraId(sowraId);
        String reader = DownloadFactory.normalize(reciterId);
        playTrack(sowra, reader, reciterHostName);
    }

    private void playTrack(String sowra, String reader, String reciterHostName) {
        // Without focus it returns before any data source is set; the new player stays idle and no
        // state is broadcast.
        if (requestAudioFocus() != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return; //do nothing if we can't play
        }

        try {
            String fileName = getLocalFileName(sowra, reader);
            if (shouldPlayLocally(fileName, sowra, reader)) {
                mediaPlayer.setDataSource(DownloadFiles.getFilePath(fileName, PlayerService.this));
                // The local path skips the loading foreground notification; onPrepared starts
                // playback.
                mediaPlayer.prepareAsync();
            } else {
                if (NetworkChecker.isNetworkAvailable(this)) {
                    startPlaybackForeground();
                    mediaPlayer.setDataSource(DownloadFactory.buildStreamUrl(reader, sowra, reciterHostName));
                    mediaPlayer.prepareAsync();
                } else {
                    showNetworkError();
                    showNetworkErrorNotification();
                    // With no network the service stops; onDestroy then releases the unused
                    // player.
                    stopSelf();
                }
            }
        } catch (IOException e) {
            // preparing stays true here until stopSelf leads to releasePlayer in onDestroy.
            PlayerController.getInstance().broadcastLoading(this, false);
            showPlayerError();
            showPlayerErrorNotification();
            stopSelf();
            e.printStackTrace();
        }
    }

    private boolean shouldPlayLocally(String fileName, String sowra, String reader) {
        boolean localAudioPlayable = isDownloaded(fileName);
        boolean streamingAudioPlayable = isDownloading(sowra, reader);
        // A file that is still being downloaded is incomplete, so it is streamed instead of played
        // from disk.
        return localAudioPlayable && !streamingAudioPlayable;
    }

    private boolean isDownloaded(String fileName) {
        return DownloadFiles.fileExists(fileName, this);
    }

    private boolean isDownloading(String sowra, String reader) {
        // The padded id is turned back into its number before the lookup, e.g. "007" becomes "7".
        return DownloadBroadcaster.getInstance().isDownloading(reader, String.valueOf(Integer.parseInt(sowra)));
    }

    private void stopMedia() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            // Switches the foreground notification back to the waiting one, since the controls no
            // longer apply.
            startWaitingForeground();
        }
        paused = false;
        broadcastPlayerState();
    }

    private void pauseMedia() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // Rebuilt after pause so the button shows resume.
            startForegroundNotification();
        }
        paused = true;
        broadcastPlayerState();
    }

    private void resumeMedia() {
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            // Starts the one-second progress chain, which runs on while the player plays or is
            // paused.
            scheduleProgressUpdates();
            // Rebuilt after start so the button shows pause.
            startForegroundNotification();
        }
        paused = false;
        broadcastPlayerState();
    }

    private void broadcastPlayerState() {
        String state = getPlayerState();
        broadcastState(state);
    }

    // Playing takes precedence over paused; no player counts as stopped.
    private String getPlayerState() {
        String state;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                state = "playing";
            } else if (paused) {
                state = "paused";
            } else {
                state = "stopped";
            }
        } else {
            state = "stopped";
        }
        return state;
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // Removes pending progress runs before release, so ProgressUpdater never polls a
            // released player.
            cancelProgressUpdates();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            preparing = false;
            mediaPlayer = null;
        }
    }

    private void createPlayer() {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        // reset leaves the new player idle, the state setDataSource needs.
        mediaPlayer.reset();
        // Repeat mode is applied when the player is created; setLooping changes it later.
        mediaPlayer.setLooping(ReciterState.repeatEnabled);
    }

    private void initAudioManager() {
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    private void scheduleProgressUpdates() {
        // The first update comes after one interval; ProgressUpdater then reposts itself.
        handler.postDelayed(progressUpdater, progressIntervalMs);
    }

    private void cancelProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
    }

    private void registerNextReceiver() {
        registerControlReceiver(nextReceiver, nextAction);
    }

    private void unregisterNextReceiver() {
        unregisterControlReceiver(nextReceiver);
    }

    private PendingIntent buildNextIntent() {
        // Request code 0 and no flags, so the broadcast is matched by its action alone.
        return PendingIntent.getBroadcast(this, 0, new Intent(nextAction), 0);
    }

    private void registerPrevReceiver() {
        registerControlReceiver(prevReceiver, prevAction);
    }

    private void unregisterPrevReceiver() {
        unregisterControlReceiver(prevReceiver);
    }

    private PendingIntent buildPrevIntent() {
        return PendingIntent.getBroadcast(this, 0, new Intent(prevAction), 0);
    }

    private void broadcastServiceState() {
        // Sent after destroyed is updated, so anything that queries isDestroyed on receipt sees
        // the new value.
        sendBroadcast(new Intent("com.pridanor.audiorecitation.PlayerService.onOff"));
    }

    private void registerControlReceivers() {
        registerNextReceiver();
        registerPrevReceiver();
    }

    // Implement AudioManager.OnAudioFocusChangeListener

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Ducking lowers the volume to 0.1. A transient loss pauses and remembers to resume. A
        // permanent loss pauses without remembering, so a later gain only restores full volume.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    //set the volume to lower fo our purpose
                    mediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    resumeAfterFocusLoss = true;
                    pauseMedia();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    pauseMedia();
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (mediaPlayer != null) {
                    if (resumeAfterFocusLoss) {
                        resumeAfterFocusLoss = false;
                        resumeMedia();
                    }
                    mediaPlayer.setVolume(1.0f, 1.0f);
                }
                break;
            default:
                break;
        }
    }

    // FINISH Implement AudioManager.OnAudioFocusChangeListener

    // Implement MediaPlayer.OnErrorListener

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Reports both in-app and as a notification, then stops the service, which releases the
        // player.
        showPlayerError();
        showPlayerErrorNotification();
        stopSelf();
        // handled: the player then calls no completion listener, so no next sura starts
        return true;
    }

    // FINISH Implement MediaPlayer.OnErrorListener

    // Implement MediaPlayer.OnPreparedListener

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Clears the loading state first, then resumeMedia starts playback and shows the controls.
        hideLoading();
        resumeMedia();
    }

    // FINISH Implement MediaPlayer.OnPreparedListener

    // Implement MediaPlayer.OnCompletionListener

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When not looping, the controller moves on to the next sura.
        if (!mediaPlayer.isLooping()) {
            PlayerController.getInstance().playNext(this);
        }
    }

    // FINISH Implement MediaPlayer.OnCompletionListener

    // Implement Service

    @Override
    public void onCreate() {
        super.onCreate();
        initAudioManager();
        registerControlReceivers();
        // Set before broadcasting, so the onOff broadcast reflects the live state.
        destroyed = false;
        broadcastServiceState();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the player also cancels progress updates, before focus is abandoned and the
        // receivers are removed.
        releasePlayer();
        audioManager.abandonAudioFocus(this);
        unregisterControlReceivers();
        destroyed = true;
        broadcastServiceState();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Expects a non-null intent and action; a missing action throws NullPointerException.
        String action = intent.getAction();
        // Actions are compared ignoring case, and an action that matches none is ignored.
        if (action.equalsIgnoreCase("com.pridanor.audiorecitation.playerService.play")) {
            String sowra = intent.getStringExtra("sowraIdExtraKey");
            String reader = intent.getStringExtra("reciterIdExtraKey");
            String reciterHostName = intent.getStringExtra("reciterHostNameExtraKey");
            startPlayback(sowra, reader, reciterHostName);
        } else if (action.equalsIgnoreCase("com.pridanor.audiorecitation.playerService.pause")) {
            pausePlayback();
        } else if (action.equalsIgnoreCase("com.pridanor.audiorecitation.playerService.resume")) {
            resumePlayback();
        } else if (action.equalsIgnoreCase("com.pridanor.audiorecitation.playerService.stop")) {
            stopPlayback();
        } else if (action.equalsIgnoreCase("com.pridanor.audiorecitation.playerService.moveSeek")) {
            seekFromIntent(intent);
        }
        // Not sticky: once killed, the service is not recreated until a new start command arrives.
        return Service.START_NOT_STICKY;
    }

    // FINISH Implement Service

}
