/*
 * Player screen that shows and drives the playback held by PlayerController. Button taps call the
 * controller. Changes reach the screen through broadcasts for state, seek position, loading,
 * errors, data changes and connectivity, and each is handled by a small receiver class that calls
 * back into package-private methods here. Receivers are registered in onStart and removed in
 * onStop, so the screen listens only while visible; onStart also pulls the full current state
 * through refreshUi. Launching with the newPlayer action plays the sura named in the extras.
 */
package com.pridanor.audiorecitation.Views.Activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridanor.audiorecitation.R;
import com.pridanor.audiorecitation.Service.PlayerService.PlayerController;
import com.pridanor.audiorecitation.models.Recitation;
import com.pridanor.audiorecitation.models.ReciterState;
import com.pridanor.audiorecitation.helpers.AppSettings;
import com.pridanor.audiorecitation.helpers.NetworkChecker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.concurrent.TimeUnit;

public class PlayerActivity extends Activity implements
        SeekBar.OnSeekBarChangeListener {

    private ProgressDialog loadingDialog;
    private AlertDialog errorDialog;
    private ImageButton playPauseBtn, stopBtn, nextBtn, repeatBtn, prevBtn;
    private TextView soraIdTV, soraNameTV, reciterNameTV, reciterDescTV,
            audioTimeTV, audioDurationTV, repeatTV;
    private SeekBar seekBar;
    private AdView adView;
    /**
     * Title and message of the buffering dialog; both stay in English whatever the language
     * setting.
     */
    private final String bufferingTitle = "Buffering...";
    private final String bufferingMessage = "Acquiring Sora...";
    /**
     * Set by showAd and read by ConnectivityReceiver so the ad is revealed once; nothing here sets
     * it back to false.
     */
    boolean adShown = false;

    @Override
    protected void onStart() {
        super.onStart();
        // Registering before refreshUi means a change broadcast right after the state is pulled is
        // still received.
        registerAll();
        refreshUi();
        updateRepeatLabel();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterAll();
        // Closes the buffering dialog while the screen is hidden; refreshUi in onStart reopens it
        // if the controller is still preparing.
        hideLoading();
    }

    /**
     * Must mirror registerAll exactly, because unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered.
     */
    private void unregisterAll() {
        unregisterConnectivity();
        unregisterSeekBar();
        unregisterStates();
        unregisterDataChanged();
        unregisterLoading();
        unregisterError();
    }

    private void registerAll() {
        registerConnectivity();
        registerSeekBar();
        registerStates();
        registerDataChanged();
        registerLoading();
        registerError();
    }

    private void unregisterError() {
        unregister(errorReceiver);
    }

    private void registerError() {
        register(errorReceiver, "com.pridanor.audiorecitation.playerError");
    }

    private void unregisterLoading() {
        unregister(loadingReceiver);
    }

    private void registerLoading() {
        register(loadingReceiver, "com.pridanor.audiorecitation.playerLoading");
    }

    private void unregisterDataChanged() {
        unregister(dataChangedReceiver);
    }

    private void registerDataChanged() {
        register(dataChangedReceiver, "com.pridanor.audiorecitation.PlayerDataChanged");
    }

    private void unregisterStates() {
        unregister(playerStateReceiver);
    }

    private void registerStates() {
        register(playerStateReceiver, "com.pridanor.audiorecitation.playerStates");
    }

    private void unregisterSeekBar() {
        unregister(seekBarReceiver);
    }

    private void registerSeekBar() {
        register(seekBarReceiver, "com.pridanor.audiorecitation.playerSeekBar");
    }

    private void unregisterConnectivity() {
        unregister(connectivityReceiver);
    }

    private void registerConnectivity() {
        // The system's network-change broadcast; the other actions are app-defined strings that
        // must match those used by the senders.
        register(connectivityReceiver, ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /**
     * Each receiver gets a filter for one action and is registered against this activity.
     */
    private void register(BroadcastReceiver receiver, String action) {
        registerReceiver(receiver, new IntentFilter(action));
    }

    private void unregister(BroadcastReceiver receiver) {
        unregisterReceiver(receiver);
    }

    /**
     * Receiver and listener fields are created along with the activity, so they exist before
     * onCreate binds or onStart registers them. The same instances must be passed to unregister.
     */
    private BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

    /**
     * False while the user drags the seek bar, so incoming seek broadcasts do not move the thumb
     * under the finger.
     */
    private boolean updateSeekBar = true;

    private BroadcastReceiver seekBarReceiver = new SeekBarReceiver(this);

    void handleSeekIntent(Intent intent) {
        if (updateSeekBar) {
            // A missing extra falls back to -1 and is passed on unchanged to updateSeek.
            int max = intent.getIntExtra("seekMax", -1);
            int progress = intent.getIntExtra("seekProgress", -1);
            updateSeek(max, progress);
        }
    }


    /**
     * showPlaying, showPaused and showStopped are the only writers of playing and stopped, which
     * togglePlayback reads.
     */
    final void showPlaying() {
        playPauseBtn
                .setImageResource(R.drawable.ic_action_pause);
        playing = true;
        stopped = false;
    }

    final void showPaused() {
        playPauseBtn
                .setImageResource(R.drawable.ic_action_play);
        playing = false;
        stopped = false;
    }

    final void showStopped() {
        playPauseBtn
                .setImageResource(R.drawable.ic_action_play);
        playing = false;
        stopped = true;
        // Zeroing max and progress sets both time labels to 00:00:00.
        updateSeek(0, 0);
    }

    final void showLoading() {
        // Closing any open dialog first means repeated loading broadcasts replace the dialog
        // instead of stacking copies.
        hideLoading();
        loadingDialog = ProgressDialog.show(this, bufferingTitle,
                bufferingMessage, true);
    }

    final void hideLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    void showError(String errorTitle, String errorMessage) {
        // A new error replaces any error dialog still on screen instead of stacking on it.
        dismissError();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(errorTitle);
        builder.setMessage(errorMessage);
        builder.setNegativeButton("OK",
                new ErrorDialogOkListener(this));
        builder.setIcon(R.drawable.ic_launcher);
        errorDialog = builder.create();
        errorDialog.show();
    }

    private void dismissError() {
        if (errorDialog != null)
            errorDialog.dismiss();
    }

    private BroadcastReceiver errorReceiver = new ErrorReceiver(this);
    private BroadcastReceiver loadingReceiver = new LoadingReceiver(this);
    private BroadcastReceiver dataChangedReceiver = new DataChangedReceiver(this);


    private BroadcastReceiver playerStateReceiver = new PlayerStateReceiver(this);

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // A drag pauses broadcast updates only when a track is loaded, that is when playback is
        // not stopped and max is nonzero.
        if (!stopped && this.seekBar.getMax() != 0)
            updateSeekBar = false;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The thumb position is in milliseconds, the same unit that formatTime reads from max and
        // progress.
        if (!stopped && this.seekBar.getMax() != 0)
            PlayerController.getInstance().seekTo(this,
                    this.seekBar.getProgress());
        // Updates resume on release even when no seek was sent.
        updateSeekBar = true;
    }


    // members
    private boolean playing = false;

    /**
     * Starts true so that a tap before any state arrives calls play().
     */
    private boolean stopped = true;

    private void updateRepeatLabel() {
        // Only the language value "ar" gets the Arabic label; any other value gets the default
        // string.
        if (AppSettings.getLanguage(PlayerActivity.this).equals("ar"))
            repeatTV.setText(getResources().getString(R.string.repeat_tv_ar));
        else
            repeatTV.setText(getResources().getString(R.string.repeat_tv));
    }

    /**
     * updateProgress runs after updatePlayButton, so the controller's values overwrite the zeroing
     * that showStopped applies.
     */
    final void refreshUi() {
        updateReciterInfo();
        updateTitles();
        updatePlayButton();
        updateLoading();
        updateProgress();
    }

    private void updateTitles() {
        soraNameTV.setText(getSoraName());
        soraIdTV.setText(getCurrentSoraId());
    }

    private void updateReciterInfo() {
        Recitation reciter = ReciterState
                .getCurrentReciter(PlayerActivity.this);
        reciterDescTV.setText(reciter.englishName);
        reciterNameTV.setText(reciter.name);
    }

    private void updateProgress() {
        int seekMax = PlayerController.getInstance().getSeekMax();
        int seekProgress = PlayerController.getInstance().getSeekProgress();
        updateSeek(seekMax, seekProgress);
    }

    private void updateSeek(int seekMax, int seekProgress) {
        // The max is set before the progress because SeekBar clamps progress to its current max.
        seekBar.setMax(seekMax);
        audioDurationTV.setText(formatTime(seekMax));
        updateProgressValue(seekProgress);
    }

    private void updatePlayButton() {
        // isPlaying is checked before isPaused, and anything else is shown as stopped.
        if (PlayerController.getInstance().isPlaying())
            showPlaying();
        else if (PlayerController.getInstance().isPaused())
            showPaused();
        else
            showStopped();
    }

    private String getSoraName() {
        String[] sowraNames = AppSettings.getSowarNames(this, false);
        // Sura ids are 1-based decimal strings, so id "1" reads index 0; the id must parse and lie
        // between 1 and the number of names.
        int position = Integer.parseInt(getCurrentSoraId()) - 1;
        return sowraNames[position];
    }

    private String getReciterName() {
        Recitation currentReciter = ReciterState
                .getCurrentReciter(PlayerActivity.this);
        return currentReciter.name;
    }

    private String getCurrentSoraId() {
        return PlayerController.getInstance().getCurrentSowraId(this);
    }

    private void updateLoading() {
        if (PlayerController.getInstance().isPreparing())
            showLoading();
        else
            hideLoading();
    }

    private void updateProgressValue(int progress) {
        audioTimeTV.setText(formatTime(progress));
        seekBar.setProgress(progress);
    }

    /**
     * Example: 3725000 ms has toHours 1 and toMinutes 62, so the minutes are 62-60=2 and the
     * seconds 3725-3720=5, giving "01:02:05". A -1 from a missing extra truncates to "00:00:00".
     */
    private String formatTime(int milliseconds) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(milliseconds),
                TimeUnit.MILLISECONDS.toMinutes(milliseconds)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
                        .toHours(milliseconds)),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                        .toMinutes(milliseconds)));
    }

    private void findTextViews() {
        repeatTV = findViewById(R.id.repeatTV);
        soraNameTV = findViewById(R.id.currentReciterSoraNameTV);
        audioTimeTV = findViewById(R.id.audioTimeTV);
        audioDurationTV = findViewById(R.id.audioDurationTV);
        soraIdTV = findViewById(R.id.currentReciterSoraIdTV);
        reciterDescTV = findViewById(R.id.currentReciterDescTV);
        reciterNameTV = findViewById(R.id.currentReciterNameTV);
    }

    private void findButtons() {
        prevBtn = findViewById(R.id.prevBtn);
        playPauseBtn = findViewById(R.id.playPauseBtn);
        stopBtn = findViewById(R.id.stopBtn);
        nextBtn = findViewById(R.id.nextBtn);
        repeatBtn = findViewById(R.id.repeatBtn);
    }

    private void findMainViews() {
        adView = findViewById(R.id.adView);
        seekBar = findViewById(R.id.audioSB);
        findButtons();
        findTextViews();
    }

    void showAd() {
        // Reveals and resumes the ad view that loadAd left paused.
        adShown = true;
        adView.setVisibility(View.VISIBLE);
        adView.resume();
    }

    private void bindListeners() {
        seekBar.setOnSeekBarChangeListener(this);
        repeatBtn.setOnClickListener(repeatListener);
        playPauseBtn.setOnClickListener(playPauseListener);
        stopBtn.setOnClickListener(stopListener);
        nextBtn.setOnClickListener(nextListener);
        prevBtn.setOnClickListener(prevListener);
    }

    private void initViews() {
        findMainViews();
        // Views must be found before the ad is loaded and the listeners are bound.
        initAds();
        bindListeners();
    }

    /**
     * The playing and stopped flags set by showPlaying, showPaused and showStopped choose the
     * call. Playing goes to pause(), stopped goes to play(), and paused goes to resume().
     */
    void togglePlayback() {
        if (playing)
            pause();
        else {
            if (stopped) {
                play();
            } else {
                resume();
            }
        }
    }

    private void play() {
        PlayerController.getInstance().playSowra(this, getCurrentSoraId());
    }

    private void pause() {
        PlayerController.getInstance().pausePlayback(this);
    }

    private void resume() {
        PlayerController.getInstance().resumePlayback(this);
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B29D9F4DE1C82EEF9195794108745509").build();
        adView.loadAd(adRequest);
        // The ad stays paused until showAd resumes it.
        adView.pause();
    }

    private void showAdIfEnabled() {
        // When offline at creation, ConnectivityReceiver calls showAd later, once a network
        // appears.
        if (NetworkChecker.isNetworkAvailable(PlayerActivity.this))
            showAd();
    }

    private void initAds() {
        loadAd();
        showAdIfEnabled();
    }

    private void playFromExtras(Bundle extras) {
        String soraId = extras.getString("soraId");
        PlayerController.getInstance().playSowra(this, soraId);
        // The playing state is set at once without waiting for a state broadcast, so an early
        // play/pause tap pauses rather than calling play() again.
        showPlaying();
    }

    private void shareSora() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, buildShareText());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    private String buildShareText() {
        // Only "en" gets English text here, while updateRepeatLabel checks "ar". A language that
        // is neither gets the Arabic share text but the default repeat label.
        if (AppSettings.getLanguage(this).equals("en")) {
            return "I'm listening to "
                    + getSoraName() + " by "
                    + getReciterName()
                    + " using Telawat application\n"
                    + "http://recitation.example/telawat";
        } else {
            return "انا استمع الان لسورة "
                    + getSoraName() + " للقارئ "
                    + getReciterName()
                    + " باستخدام التطبيق Telawat " + "\n"
                    + "http://recitation.example/telawat";
        }
    }

    // listeners
    private View.OnClickListener repeatListener = new RepeatClickListener(this);
    private View.OnClickListener playPauseListener = new PlayPauseClickListener(this);
    private View.OnClickListener stopListener = new StopClickListener(this);
    private View.OnClickListener nextListener = new NextClickListener(this);
    private View.OnClickListener prevListener = new PrevClickListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        initViews();

        if (savedInstanceState != null) {
            // A saved state means the activity is being recreated; returning here keeps recreation
            // from restarting the sura.
            return;
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Only the newPlayer action starts playback; a launch with other extras just shows the
            // current state.
            if ("com.pridanor.audiorecitation.newPlayer".equals(getIntent().getAction()))
                playFromExtras(extras);
            return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.player_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_share:
                shareSora();
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Called for user drags and for programmatic setProgress alike; while dragging it keeps
        // the time label in step with the thumb. It is skipped when nothing is loaded.
        if (this.seekBar.getMax() != 0)
            updateProgressValue(progress);
    }

    /**
     * An alpha of 1 is the "on" look. Each tap flips the alpha, ReciterState.repeatEnabled and
     * the player's looping together, so the three must stay in step.
     */
    public void repeatOnClick(View v) {
        if (v.getAlpha() == 1) {
            v.setAlpha(0.3f);
            ReciterState.repeatEnabled = false;
            PlayerController.getInstance().setLooping(false);
        } else {
            v.setAlpha(1);
            ReciterState.repeatEnabled = true;
            PlayerController.getInstance().setLooping(true);
        }
    }
}
