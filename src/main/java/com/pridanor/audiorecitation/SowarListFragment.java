/*
 * Lists the sowar of one reciter and keeps each row's download state current. onCreate reads the
 * reciter id and favorites flag from the arguments and loads the recitation and its sora ids.
 * onCreateView then binds the list view and builds a SoraListAdapter over them. While the fragment
 * is started, six broadcast receivers, each built with this fragment, are registered for download
 * actions. The update and mark methods pass row changes to the adapter.
 */
package com.pridanor.audiorecitation;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pridanor.audiorecitation.models.Recitation;
import com.pridanor.audiorecitation.models.Reciter;
import com.pridanor.audiorecitation.helpers.ToastHelper;

import java.util.List;

public class SowarListFragment extends Fragment {

    private List sowraIds;
    private boolean favList;

    private SowraClickListener2 listener;

    private int activatedPosition = AdapterView.INVALID_POSITION;

    private ListView listView = null;

    private Context context = null;

    /**
     * Package-visible so ReciterMatchReceiver can compare an incoming broadcast's reciterId with
     * it.
     */
    String reciterId;

    private Recitation reciter;


    private SoraListAdapter adapter;

    /**
     * These are created with the fragment, then registered in onStart and unregistered in onStop.
     * The same instances are reused on every start.
     */
    private BroadcastReceiver downloadStartedReceiver = new ReciterMatchReceiver(this);
    private BroadcastReceiver cantStartReceiver = new DownloadErrorReceiver(this);
    private BroadcastReceiver progressReceiver = new DownloadProgressReceiver(this);
    private BroadcastReceiver downloadFailedReceiver = new SowraRefreshReceiver(this);
    private BroadcastReceiver downloadDoneReceiver = new ErrorToastReceiver(this);
    private BroadcastReceiver pendingCancelledReceiver = new PendingDownloadReceiver(this);

    /**
     * Each register helper pairs one receiver with one action string. The matching unregister
     * helper removes that same instance.
     */
    private void registerDownloadStarted() {
        register(downloadStartedReceiver, "com.pridanor.audiorecitation.DownloadStarted");
    }

    private void unregisterDownloadStarted() {
        unregister(downloadStartedReceiver);
    }

    private void registerCantStart() {
        register(cantStartReceiver, "com.pridanor.audiorecitation.CantStartDownload");
    }

    private void unregisterCantStart() {
        unregister(cantStartReceiver);
    }

    private void registerDownloadFailed() {
        register(downloadFailedReceiver, "com.pridanor.audiorecitation.downloadFiled");
    }

    private void unregisterDownloadFailed() {
        unregister(downloadFailedReceiver);
    }

    private void registerDownloadDone() {
        register(downloadDoneReceiver, "com.pridanor.audiorecitation.downloadDone");
    }

    private void unregisterDownloadDone() {
        unregister(downloadDoneReceiver);
    }

    private void registerProgress() {
        register(progressReceiver, "com.pridanor.audiorecitation.progressUpData");
    }

    private void unregisterProgress() {
        unregister(progressReceiver);
    }

    private void registerPendingCancelled() {
        register(pendingCancelledReceiver, "com.pridanor.audiorecitation.DownloadPendingCancelled");
    }

    private void unregisterPendingCancelled() {
        unregister(pendingCancelledReceiver);
    }

    private void registerReceivers() {
        registerPendingCancelled();
        registerDownloadFailed();
        registerProgress();
        registerDownloadDone();
        registerCantStart();
        registerDownloadStarted();
    }

    private void unregisterReceivers() {
        unregisterPendingCancelled();
        unregisterDownloadFailed();
        unregisterProgress();
        unregisterDownloadDone();
        unregisterCantStart();
        unregisterDownloadStarted();
    }

    /**
     * A null or empty id leaves reciter unset. In favorites mode the recitation's sowar are then
     * set from the stored favorite.
     */
    private void loadReciter() {
        if (reciterId != null && !reciterId.equals("")) {
            ReciterInfoLoader loader = new ReciterInfoLoader(getActivity());
            reciter = loader.getReader(reciterId);
            // getFavorite returns null when no favorite matches, as FavTouchListener's check
            // shows. This branch therefore needs the id to belong to a stored favorite.
            if (favList) {
                Reciter fav = loader.getFavorite(reciterId);
                reciter.setSowar(fav.soraIds);
            }
        }
    }

    private void toggleEditMode() {
        // Before onCreateView has built the adapter, the edit action does nothing.
        if (adapter != null) {
            adapter.startActionMode();
        }
    }


    /**
     * Needs listView bound first, plus the reciter data loaded in onCreate().
     */
    private void setupAdapter() {
        // The adapter gets the list view along with the data and the click listener taken from the
        // activity in onAttach.
        adapter = new SoraListAdapter(getActivity(),
                favList, sowraIds, reciterId, listener, reciter, listView);
        listView.setClickable(true);
        listView.setAdapter(adapter);
    }

    /**
     * param1 is the reciter id. Both values go into the arguments that onCreate reads back, so
     * they survive recreation of the fragment.
     */
    public static SowarListFragment newInstance(String param1, boolean isFavList) {
        SowarListFragment fragment = new SowarListFragment();
        Bundle args = new Bundle();
        args.putString("reciter_id", param1);
        args.putBoolean("isFavList", isFavList);
        fragment.setArguments(args);
        return fragment;
    }

    public SowarListFragment() {

    }

    /**
     * Both helpers use getActivity(), so they work only while the fragment is attached. onStart
     * and onStop fall inside that span.
     */
    private void unregister(BroadcastReceiver receiver) {
        getActivity().unregisterReceiver(receiver);
    }

    private void register(BroadcastReceiver receiver, String filter) {
        getActivity().registerReceiver(receiver, new IntentFilter(filter));
    }

    private void initView(View frameContainer) {
        bindListView(frameContainer);
        setupAdapter();

    }

    /**
     * The toast is shown only once context has been set in onAttach(Activity).
     */
    void showErrorToast(String message) {
        if (context != null) {
            ToastHelper.showMessage(context, message);
        }
    }

    /**
     * Progress that arrives before the view is built is dropped, because the adapter is still
     * null.
     */
    void updateProgress(String sowraId, int progress) {
        if (adapter != null)
            adapter.onDownloadProgress(sowraId, progress);
    }

    /**
     * ReciterMatchReceiver calls this when a download for this reciter starts, and the adapter
     * marks that sora as running.
     */
    void updateSowar(String sowraId) {
        if (adapter != null) {
            adapter.onDownloadRunning(sowraId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View frameContainer = inflater.inflate(
                R.layout.fragment_reciter_sowar, container, false);
        initView(frameContainer);
        return frameContainer;
    }

    private void bindListView(View frameContainer) {
        listView = frameContainer.findViewById(R.id.sowar_list_view);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity is kept for showErrorToast and must also implement SowraClickListener2.
        this.context = activity;
        if (!(activity instanceof SowraClickListener2)) {
            throw new IllegalStateException(
                    "Activity must implement Sowar fragment's callbacks.");
        }
        listener = (SowraClickListener2) activity;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the edit action. setHasOptionsMenu(true) in onCreate is what lets this callback
        // run.
        inflater.inflate(R.menu.menu_reciter_sowar, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The edit item starts the adapter's action mode. Any other item goes to the default
            // handling.
            case R.id.action_edit:
                toggleEditMode();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments nothing is loaded and no options menu is requested. With arguments,
        // loadReciter must run before the sora ids are read from the recitation it sets.
        if (getArguments() != null) {
            reciterId = getArguments().getString("reciter_id");
            favList = getArguments().getBoolean("isFavList");
            loadReciter();
            sowraIds = reciter.getSowarList();
            setHasOptionsMenu(true);
        }
    }


    /**
     * Like the update methods, each mark method is ignored while the adapter is null. Otherwise it
     * sets that sora's row state in the adapter.
     */
    void markSowarCancelled(String sowraId) {
        if (adapter != null)
            adapter.onDownloadCancelled(sowraId);
    }

    void markSowarQueued(String sowraId) {
        if (adapter != null)
            adapter.onDownloadQueued(sowraId);
    }

    void markSowarDownloaded(String sowraId) {
        if(adapter != null)
            adapter.onDownloadComplete(sowraId);
    }

    public void refreshAdapter() {
        // Unlike the methods above, this one has no null check, so it may only be called after
        // onCreateView.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        if (activatedPosition != AdapterView.INVALID_POSITION) {
            out.putInt("activated_position", activatedPosition);
        }
    }

    /**
     * Registered here and removed in onStop(); these two calls must stay paired.
     */
    @Override
    public void onStart() {
        super.onStart();
        registerReceivers();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterReceivers();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the activity reference taken in onAttach.
        listener = null;
    }

}
