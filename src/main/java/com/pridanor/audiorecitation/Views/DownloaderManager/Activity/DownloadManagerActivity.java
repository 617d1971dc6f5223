/*
 * Shows the current and queued downloads in a grouped list and keeps the list live from
 * broadcasts. Four receivers, each bound to one action, call back into removeDownload or
 * updateProgress, which pass the ids on to the DownloadAdapter. Receivers are registered in
 * onStart and unregistered in onStop, so updates arrive only while the activity is started. The
 * edit menu item opens the adapter's selection action mode.
 */
package com.pridanor.audiorecitation.Views.DownloaderManager.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.pridanor.audiorecitation.R;
import com.pridanor.audiorecitation.Views.DownloaderManager.adapter.DownloadAdapter;

public class DownloadManagerActivity extends Activity {

    private ListView downloadingList;
    private View emptyView;
    private DownloadAdapter adapter;

    //region Receivers
    private BroadcastReceiver progressReceiver = new ProgressReceiver(this);
    /**
     * Each receiver is created once per activity, so the same instance is handed to both
     * registerReceiver and unregisterReceiver.
     */
    private BroadcastReceiver failedReceiver = new FailedReceiver(this);
    private BroadcastReceiver pendingCancelledReceiver = new PendingCancelledReceiver(this);
    private BroadcastReceiver doneReceiver = new DoneReceiver(this);
    //endregion


    //region Receive Actions

    private void stopListening(BroadcastReceiver receiver) {
        // Android throws IllegalArgumentException for a receiver that is not registered, so each
        // call must follow a matching startListening.
        this.unregisterReceiver(receiver);
    }


    private void startListening(BroadcastReceiver receiver, String action) {
        // A fresh filter per receiver means each receiver hears exactly one action.
        IntentFilter filter = new IntentFilter();
        filter.addAction(action);
        this.registerReceiver(receiver, filter);
    }

    /**
     * Called by the done, failed and non-pending cancelled receivers. The adapter rebuilds its
     * grouping and notifies the list.
     */
    void removeDownload(String reciterId, String sowraId) {
        adapter.removeItem(reciterId, sowraId);
    }

    /**
     * Called by the progress receiver on every tick. The adapter redraws only the visible row
     * instead of refreshing the whole list.
     */
    void updateProgress(String reciterId, String sowraId, int percent) {
        adapter.updateProgress(reciterId, sowraId, percent);
    }


    //endregion

    private void registerProgressReceiver() {
        startListening(progressReceiver, "com.pridanor.audiorecitation.progressUpData");
    }

    private void unregisterProgressReceiver() {
        stopListening(progressReceiver);
    }

    private void registerFailedReceiver() {
        startListening(failedReceiver, "com.pridanor.audiorecitation.downloadFiled");
    }

    private void unregisterFailedReceiver() {
        stopListening(failedReceiver);
    }

    private void registerPendingCancelledReceiver() {
        startListening(pendingCancelledReceiver, "com.pridanor.audiorecitation.DownloadPendingCancelled");
    }

    private void unregisterPendingCancelledReceiver() {
        stopListening(pendingCancelledReceiver);
    }

    private void registerDoneReceiver() {
        startListening(doneReceiver, "com.pridanor.audiorecitation.downloadDone");
    }

    private void unregisterDoneReceiver() {
        stopListening(doneReceiver);
    }

    /**
     * Called from onStart. unregisterReceivers must undo exactly this set, or unregistering would
     * throw.
     */
    private void registerReceivers() {
        registerFailedReceiver();
        registerPendingCancelledReceiver();
        registerDoneReceiver();
        registerProgressReceiver();
    }

    private void unregisterReceivers() {
        unregisterFailedReceiver();
        unregisterPendingCancelledReceiver();
        unregisterDoneReceiver();
        unregisterProgressReceiver();
    }

    private void startEditMode() {
        // The null check skips the request when no adapter has been set up.
        if (adapter != null) adapter.startActionMode();
    }

    private void setupViews() {
        findViews();
        setupAdapter();
    }

    private void findViews() {
        this.downloadingList = findViewById(R.id.downloadingLV);
        this.emptyView = findViewById(R.id.emptyLL);
        // The ListView shows emptyView instead of rows whenever the adapter reports a count of
        // zero.
        downloadingList.setEmptyView(emptyView);
    }

    private void setupAdapter() {
        // Must run after findViews, because the adapter keeps downloadingList to locate visible
        // rows and to start action mode.
        adapter = new DownloadAdapter(this, downloadingList);
        downloadingList.setAdapter(adapter);
    }

//region Simple Override
    //region Create Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        // Views are looked up only after setContentView has inflated the layout; before that,
        // findViewById would find nothing.
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.download_manager_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    //endregion



    //region Options Selected Methods

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_edit:
                startEditMode();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //endregion

    //region Start On Activity Methods
    @Override
    protected void onRestart() {
        super.onRestart();
        // Receivers were off while the activity was stopped. This rebinds the rows, which read
        // progress and pending state afresh from the download broadcaster.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceivers();
    }
//endregion

    //region Stop On Activity Methods
    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceivers();
    }
//endregion
}
//endregion
