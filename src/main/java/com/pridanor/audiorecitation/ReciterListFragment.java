/*
 * Shows either all reciters or only favorites, chosen by the favList argument that its two factory
 * methods set. onCreate reads the flag and builds a ReciterAdapter from ReciterState, and
 * reloadAdapter does this again after favorites change. A tap sends the reciter id to the host
 * through ReciterListener. Before onAttach and after onDetach, a listener that does nothing takes
 * its place.
 */
package com.pridanor.audiorecitation;

import android.app.Activity;
import android.app.ListFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pridanor.audiorecitation.models.ReciterState;

import java.util.List;

public class ReciterListFragment extends ListFragment {

    private static ReciterListener noOpListener = new NoOpReciterListener();
    boolean favList;
    private ReciterAdapter adapter;
    private int activatedPosition = AdapterView.INVALID_POSITION;
    private ReciterListener callbacks = noOpListener;

    /**
     * favList is passed as an argument and read back in onCreate().
     */
    public static ReciterListFragment newReciterList() {
        ReciterListFragment frag = new ReciterListFragment();
        Bundle args = new Bundle();
        args.putBoolean("favList", false);
        frag.setArguments(args);
        return frag;
    }

    public static ReciterListFragment newFavoriteList() {
        ReciterListFragment frag = new ReciterListFragment();
        Bundle args = new Bundle();
        args.putBoolean("favList", true);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Refreshes ReciterState before the adapter is rebuilt. The favorites page reselects the
     * current reciter; the full list reloads the reciters.
     */
    private void updateFavorites() {
        if (favList)
            ReciterState.reselectCurrent(getActivity());
        else
            ReciterState.reloadReciters(getActivity());
    }

    /**
     * INVALID_POSITION unchecks the previously activated row, and any other position checks its
     * row. The position is stored either way for onSaveInstanceState.
     */
    private void activatePosition(int position) {
        if (position == AdapterView.INVALID_POSITION) {
            getListView().setItemChecked(activatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
        }
        activatedPosition = position;
    }

    public void reloadAdapter() {
        updateFavorites();
        // Every reload creates a new adapter. The flag is copied into it so FavTouchListener knows
        // which page it serves.
        if (favList)
            adapter = new ReciterAdapter((MainActivity) getActivity(),
                    ReciterState.getFavorites(getActivity()));
        else
            adapter = new ReciterAdapter((MainActivity) getActivity(),
                    ReciterState.getReciters(getActivity()));
        adapter.setFavoritesOnly(favList);
        setListAdapter(adapter);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement ReciterListener and also be a MainActivity, because
        // reloadAdapter casts getActivity() to MainActivity.
        if (!(activity instanceof ReciterListener)) {
            throw new IllegalStateException(
                    "Activity must implement fragment's callbacks.");
        }
        if (!(activity instanceof MainActivity)) {
            throw new IllegalStateException(
                    "Activity must be instanceof MainActivity");
        }
        callbacks = (ReciterListener) activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState != null
                && savedInstanceState.containsKey("activated_position")) {
            activatePosition(savedInstanceState.getInt("activated_position"));
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The adapter resolves the position against its visible, possibly filtered rows, so the id
        // matches the row shown.
        final String reciterId = adapter.getReciterAt(position).id;
        callbacks.onReciterSelected(reciterId);
    }

    public void setReciters(List reciters) {
        adapter.setReciters(reciters);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This needs the arguments from newReciterList or newFavoriteList. The adapter is built
        // here, before any view exists.
        favList = getArguments().getBoolean("favList");
        reloadAdapter();
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        if (activatedPosition != AdapterView.INVALID_POSITION) {
            out.putInt("activated_position", activatedPosition);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = noOpListener;
    }

}
