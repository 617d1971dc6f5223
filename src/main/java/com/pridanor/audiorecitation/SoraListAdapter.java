/*
 * Backs the sowra list of one reciter: each row shows the sowra's name and number, a favourite
 * icon and download controls picked from DownloadBroadcaster state and the files on disk. Rows are
 * keyed by string ids in visibleIds, while selection is kept as row positions in selectedPositions
 * with a separate selectedCount that feeds the action-mode title. Taps and long presses go through
 * SelectionClickListener and SelectionLongClickListener, which either open a sowra through
 * listener or toggle selection, and the *Selected methods turn the selection into download, cancel
 * or delete requests. The onDownload* callbacks repaint only the on-screen row of the affected
 * sowra, found through listView.
 */
package com.pridanor.audiorecitation;

import android.content.Context;
import android.graphics.Color;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridanor.audiorecitation.Service.Downloader.DownloadBroadcaster;
import com.pridanor.audiorecitation.Service.Downloader.DownloadIntentHelper;
import com.pridanor.audiorecitation.Service.Downloader.download.DownloadFiles;
import com.pridanor.audiorecitation.helpers.AppSettings;
import com.pridanor.audiorecitation.helpers.NetworkChecker;
import com.pridanor.audiorecitation.helpers.ToastHelper;
import com.pridanor.audiorecitation.models.Recitation;
import com.pridanor.audiorecitation.models.Reciter;
import com.pridanor.audiorecitation.models.ReciterState;

import java.util.ArrayList;
import java.util.List;

public class SoraListAdapter extends ArrayAdapter implements Filterable {
    private final String downloadStartedText = "Download started";
    /**
     * Shown in place of a percent while a row is queued.
     */
    private final String pendingText = "...";
    private final int initialValue = 0;
    private final String deleteErrorText = "can't delete!";
    /**
     * Holds boxed row positions, not sowra ids; select and deselect keep it free of duplicates.
     */
    private ArrayList selectedPositions = new ArrayList();
    private final String ellipsisText = "...";
    private LayoutInflater inflater = null;
    /**
     * Both lists start as copies of the constructor's list of sowra id strings; getCount, getItem
     * and the row lookups here use visibleIds only.
     */
    ArrayList originalIds;
    ArrayList visibleIds;
    String reciterId;
    SowraClickListener2 listener = null;
    Recitation reciterInfo;
    boolean favList;
    /**
     * Comma-split sowra ids of the reciter's favourites, or null when ReciterInfoLoader returns no
     * entry; read by bindSowraButtons to brighten favourite icons.
     */
    String[] sowraIds;
    private final String selectedSuffix = " Selected";
    final Context context;
    /**
     * Counter shown in the action-mode title. select, deselect, selectAll, clearSelection and
     * resetSelection change it together with selectedPositions; resetCount changes only this
     * counter.
     */
    private int selectedCount = 0;
    ActionMode.Callback actionCallback = new ActionModeCallback(this);
    private SoraFilter filter;
    ListView listView;
    /**
     * The click listeners treat a non-null value as selection mode; resetSelection sets it back to
     * null.
     */
    ActionMode actionMode;
    /**
     * The DownloadBroadcaster singleton, queried for running and pending downloads; it is assigned
     * only in the public constructor.
     */
    private DownloadBroadcaster downloadManager;


    /**
     * Copies values into both id lists, so later changes to the caller's list do not reach them,
     * and loads the reciter's favourites for icon dimming.
     */
    private SoraListAdapter(Context context, List values, String reciterId) {
        super(context, R.layout.fragment_sora_list_item, values);
        this.reciterId = reciterId;
        this.context = context;
        originalIds = new ArrayList(values);
        visibleIds = new ArrayList(values);
        initInflater(this.context);

        ReciterInfoLoader reciterInfoLoader = new ReciterInfoLoader(this.context);
        Reciter reciter = reciterInfoLoader.getFavorite(this.reciterId);
        if (reciter != null) {
            // An entry such as "1,2,5" becomes three strings, which bindSowraButtons later parses
            // with Integer.parseInt.
            sowraIds = reciter.soraIds.split(",");
        }
    }

    public SoraListAdapter(Context context, boolean favList, List values, String reciterId,
                           SowraClickListener2 listener, Recitation reciterInfo, ListView listView) {
        // Delegates first, so the id lists and favourites exist before listener, listView and
        // downloadManager are set.
        this(context, values, reciterId);

        this.listener = listener;
        this.reciterInfo = reciterInfo;
        this.favList = favList;
        this.listView = listView;
        downloadManager = DownloadBroadcaster.getInstance();
    }

    /**
     * Clears the static ReciterState.sowarNames; rows already bound in this adapter are not
     * touched.
     */
    public static void clearCache() {
        ReciterState.sowarNames = null;
    }

    /**
     * Shows the same value as text with a percent sign and as bar progress, e.g. 40 becomes "40%"
     * and progress 40.
     */
    private void updateProgress(int percentComplete, DownloadViewHolder holder) {
        holder.getDownloadPercent().setText(percentComplete + "%");
        holder.getProgressBar().setProgress(percentComplete);
    }

    private void initInflater(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Used when a visible row's download completes: binds the delete button's click and long
     * press, then shows only that button.
     */
    private void setDeleteState(View view, int position) {
        ImageView deleteButton = bindDeleteButton(view, position);

        showIdleState(view, deleteButton);
    }

    private void showIdleState(View view, ImageView deleteButton) {
        // Make delete button visible
        setViewVisible(deleteButton, true);
        // Make cancel button invisible
        setViewVisible(view.findViewById(R.id.cancelDownloadIV), false);
        // Make download progress bar invisible
        setViewVisible(view.findViewById(R.id.downloadPB), false);
        // Make download button invisible
        setViewVisible(view.findViewById(R.id.downloadSowraIV), false);
        // Make download progress percetage invisible
        setViewVisible(view.findViewById(R.id.downloadPercentTV), false);
    }

    private void showDownloadableLayout(View view, ProgressBar progressBar, TextView downloadPercent, ImageView downloadButton) {
        // Make delete button invisible
        setViewVisible(view.findViewById(R.id.deleteSowraIV), false);
        // Make cancel button invisible
        setViewVisible(view.findViewById(R.id.cancelDownloadIV), false);
        // Make download progress bar invisible
        setViewVisible(progressBar, false);
        // Make download button visible
        setViewVisible(downloadButton, true);
        // Make download progress percetage invisible
        setViewVisible(downloadPercent, false);
    }

    private void showDownloadingState(View view, TextView downloadPercent, ProgressBar progressBar, ImageView cancelButton) {
        // Make percent text visible
        setViewVisible(downloadPercent, true);
        // Make progress bar visible
        setViewVisible(progressBar, true);
        // Make cancel button visible
        setViewVisible(cancelButton, true);
        // Make the row itself visible
        setViewVisible(view, true);
        // Make download button invisible
        setViewVisible(view.findViewById(R.id.downloadSowraIV), false);
        // Make delete button invisible
        setViewVisible(view.findViewById(R.id.deleteSowraIV), false);
    }

    /**
     * Hidden views use GONE rather than INVISIBLE, so they take no layout space.
     */
    private void setViewVisible(View view, boolean isVisible) {
        if (isVisible)
            view.setVisibility(View.VISIBLE);
        else
            view.setVisibility(View.GONE);
    }

    /**
     * Holder-based counterpart of showIdleState, used by bindDeleteRow while getView binds a sowra
     * that is already on disk.
     */
    private void showLocalState(final DownloadViewHolder holder) {
        // Make delete button visible
        setViewVisible(holder.getDeleteIcon(), true);
        // Make cancel button invisible
        setViewVisible(holder.getCancelIcon(), false);
        // Make download progress bar invisible
        setViewVisible(holder.getProgressBar(), false);
        // Make download button invisible
        setViewVisible(holder.getDownloadIcon(), false);
        // Make download progress percetage invisible
        setViewVisible(holder.getDownloadPercent(), false);
    }

    /**
     * Rows are recycled, so the background is reset to white first; otherwise a row that last
     * showed a selected position would keep the highlight for another position.
     */
    private void applyRowBackground(final DownloadViewHolder holder, int position) {
        // Set the background color according to selection status
        holder.getBackgroundLayout().setBackgroundColor(Color.parseColor("#ffffff"));
        if (isSelected(position))
            holder.getBackgroundLayout().setBackgroundResource(R.drawable.blue_holo_selected);
    }

    /**
     * Binds the row's open-player area. The listener captures position and id, so it is replaced
     * on every getView to match the row's current content.
     */
    private void bindSelectClick(DownloadViewHolder holder, int sowraId, int position) {
        // Toggle selection on click
        View clicker = holder.getOpenPlayerLayout();
        clicker.setOnClickListener(new SelectionClickListener(this, position, sowraId));

        // start the selection mode
        bindLongClick(clicker, position);
    }

    /**
     * Reads the stored percent for this reciter and sowra from DownloadBroadcaster, so a re-bound
     * row resumes at the current progress rather than at 0.
     */
    private void updateDownloadProgress(DownloadViewHolder holder, String sowraId) {
        DownloadBroadcaster downloadBroadcaster = DownloadBroadcaster.getInstance();
        int percentComplete = downloadBroadcaster.getDownloadProgress(reciterId, sowraId);
        holder.getProgressBar().setIndeterminate(false);
        updateProgress(percentComplete, holder);
    }

    /**
     * Checks run in priority order: an active download wins over a queued entry, which wins over a
     * file on disk, and only a sowra in none of these states gets the download button. The disk
     * lookup runs only when the broadcaster reports neither state.
     */
    private void bindRowState(DownloadViewHolder holder, String sowraId, int position) {
        if (isDownloading(sowraId))
            bindDownloadingRow(holder, sowraId, position);
        else if (isQueued(sowraId))
            bindQueuedRow(holder, sowraId, position);
        else if (isDownloaded(sowraId))
            bindDeleteRow(holder, sowraId, position);
        else
            bindDownloadableRow(holder, sowraId, position);
    }

    /**
     * Repaints a visible row as queued: indeterminate bar, "..." text and a cancel button bound to
     * this position.
     */
    private void showPendingPlaceholder(View view, int position) {
        // Set download progress bar to intermediate state
        ProgressBar downloadProgressBar = view.findViewById(R.id.downloadPB);
        downloadProgressBar.setIndeterminate(true);

        // Set the download progress text to 'pending...'
        TextView downloadPercent = view.findViewById(R.id.downloadPercentTV);
        downloadPercent.setText(pendingText);

        ImageView cancelButton = bindCancelButton(view, position);

        showDownloadingState(view, downloadPercent, downloadProgressBar, cancelButton);
    }

    /**
     * Called for a sowra whose download was queued. Rows off screen are skipped here and get the
     * queued look from bindRowState when they are next bound.
     */
    public void onDownloadQueued(String sowraId) {
        if (visibleIds == null || visibleIds.size() == 0)
            return;

        // bind View to position where it is visible
        int viewPosition = visibleIds.indexOf(sowraId);
        if (isVisiblePosition(viewPosition)) {
            View view = getVisibleView(viewPosition);
            showPendingPlaceholder(view, viewPosition);
        }
    }

    /**
     * Compares adapter positions with the ListView's first and last visible positions, inclusive;
     * e.g. first 10 and last 17 accept 10 through 17.
     */
    private boolean isVisiblePosition(int position) {
        int firstVisibleItemPosition = listView.getFirstVisiblePosition();
        int lastVisibleItemPosition = listView.getLastVisiblePosition();
        return position >= firstVisibleItemPosition && position <= lastVisibleItemPosition;
    }

    /**
     * Maps an adapter position to a child index; with the first visible position at 10, position
     * 12 is child 2. Callers check isVisiblePosition first, because getChildAt returns null for an
     * index out of range.
     */
    private View getVisibleView(int position) {
        int firstVisibleItemPosition = listView.getFirstVisiblePosition();
        return listView.getChildAt(position - firstVisibleItemPosition);
    }

    /**
     * Updates only the bar and percent text of a visible row, without rebinding listeners or
     * calling notifyDataSetChanged, so the rest of the list is not rebound on every progress
     * broadcast.
     */
    public void onDownloadProgress(String sowraId, int percentComplete) {
        // check if sowra is visible
        if (visibleIds == null || visibleIds.size() == 0)
            return;
        int position = visibleIds.indexOf(sowraId);
        if (isVisiblePosition(position)) {
            View view = getVisibleView(position);
            refreshRow(view, percentComplete);
        }
    }

    private void refreshRow(View view, int percentComplete) {
        setProgressBar(view, percentComplete);
        setPercentText(view, percentComplete);
    }

    /**
     * Sets the layout first, then the stored progress, then the cancel icon's listeners: a tap
     * listener carrying position and id, and a long press that enters selection.
     */
    private void bindDownloadingRow(DownloadViewHolder holder, String reference, int position) {
        showDownloadingRow(holder);

        // update download progress
        updateDownloadProgress(holder, reference);

        // bind cancel download click listener
        View clickable = holder.getCancelIcon();
        clickable.setOnClickListener(new PlayClickListener(this, position, reference));

        // bind download selection mode on holding the button
        bindLongClick(clickable, position);
    }

    /**
     * Returns the id exactly as stored, unlike getIdAt, which normalizes it through an int.
     */
    public String getRawIdAt(int position) {
        return ((String)visibleIds.get(position));
    }

    void showErrorToast(String message) {
        ToastHelper.showMessage(context, message);
    }

    /**
     * Switches a visible row from queued to running at 0%, with a bound cancel button.
     */
    public void onDownloadRunning(String sowraId) {
        // check if sowra is visible
        if (visibleIds == null || visibleIds.size() == 0)
            return;
        // bind View to position where it is visible
        int viewPosition = visibleIds.indexOf(sowraId);
        if (isVisiblePosition(viewPosition)) {
            View view = getVisibleView(viewPosition);
            showDownloadingPlaceholder(view, viewPosition);
        }
    }

    /**
     * Selects positions 0 to visibleIds.size()-1 and sets the count to that size. The title is
     * refreshed only while action mode exists.
     */
    final void selectAll() {
        int listSize = visibleIds.size();
        selectedPositions = new ArrayList();
        for (int i = 0; i < listSize; ++i)
            selectedPositions.add(i);
        selectedCount = visibleIds.size();
        if (actionMode != null)
            actionMode.setTitle(getSelectionTitle());

        notifyDataSetChanged();
    }

    /**
     * True when the file named by DownloadFiles.buildFileName for this reciter and sowra exists.
     * This disk check is used by bindRowState, isAvailable and deleteSelected.
     */
    private boolean isDownloaded(String reference) {
        String fileName = DownloadFiles.buildFileName(reciterId, reference);
        return DownloadFiles.fileExists(fileName, context);
    }

    /**
     * Both this helper and setPercentText return the view they changed, so the placeholder methods
     * can pass it on to the visibility helpers.
     */
    private ProgressBar setProgressBar(View view, int percentComplete) {
        ProgressBar downloadProgressBar = view.findViewById(R.id.downloadPB);
        downloadProgressBar.setIndeterminate(false);
        downloadProgressBar.setProgress(percentComplete);
        return downloadProgressBar;
    }

    private TextView setPercentText(View view, int percentComplete) {
        TextView downloadPercent = view.findViewById(R.id.downloadPercentTV);
        downloadPercent.setText(percentComplete + "%");
        return downloadPercent;
    }

    /**
     * Unlike resetSelection, it keeps actionMode, so selection mode stays open with the title "0
     * Selected".
     */
    final void clearSelection() {
        selectedPositions = new ArrayList();
        selectedCount = 0;
        if (actionMode != null)
            actionMode.setTitle(getSelectionTitle());

        notifyDataSetChanged();
    }

    private boolean isDownloading(String sowraId) {
        return downloadManager.isDownloading(reciterId, "" + sowraId);
    }

    /**
     * Requests only rows whose sowra is not downloading, not queued and not on disk, all in one
     * multi-download service intent. If none qualify, no service call is made.
     */
    final void downloadSelected() {
        if (!selectedPositions.isEmpty()) {
            ArrayList ids = new ArrayList();
            // The unchecked cast is needed because selectedPositions is a raw list; select and
            // selectAll add only Integer positions to it.
            for (Integer x : (ArrayList<Integer>) selectedPositions) {
                String id = getIdAt(x);
                if (isAvailable(id))
                    ids.add(id);
            }
            if (!ids.isEmpty())
                downloadList(ids);
        }
    }

    /**
     * Parses the stored id and renders it again, e.g. "007" becomes "7"; a non-numeric entry
     * throws NumberFormatException.
     */
    public String getIdAt(int position) {
        return "" + Integer.parseInt((String)visibleIds.get(position));
    }

    /**
     * Takes a boxed Integer, so contains and add work by value. A duplicate is ignored, which
     * keeps selectedCount equal to the number of distinct positions added.
     */
    public void select(Integer position) {
        if (!selectedPositions.contains(position)) {
            selectedPositions.add(position);
            ++selectedCount;
            notifyDataSetChanged();
            if (actionMode != null)
                actionMode.setTitle(getSelectionTitle());
        }
    }

    private boolean isQueued(String sowraId) {
        return downloadManager.isPendingDownload(reciterId, sowraId);
    }

    /**
     * Starts action mode only if none is running, so repeated calls keep a single mode.
     */
    public void startActionMode() {
        if (actionMode == null)
            actionMode = listView.startActionMode(actionCallback);
    }

    private ImageView bindCancelButton(View view, int position) {
        ImageView cancelButton = view.findViewById(R.id.cancelDownloadIV);
        cancelButton.setOnClickListener(new CancelIconClickListener(this, position));

        // bind download selection mode on holding the button
        bindLongClick(cancelButton, position);

        return cancelButton;
    }

    /**
     * Sends one cancel intent covering every selected sowra that is queued or downloading; other
     * selected rows are left out.
     */
    final void cancelSelected() {
        if (!selectedPositions.isEmpty()) {
            ArrayList ids = new ArrayList();
            for (Integer x : (ArrayList<Integer>) selectedPositions) {
                String id = getIdAt(x);
                if (isQueued(id) || isDownloading(id))
                    ids.add(id);
            }
            if (!ids.isEmpty())
                cancelDownloadList(ids);
        }
    }

    /**
     * The Integer parameter makes remove call remove(Object) and drop the matching position value.
     * With an int it would call remove(int) and remove by index instead, e.g. deselecting 5 from
     * [5] would go out of range.
     */
    public void deselect(Integer position) {
        if (selectedPositions.contains(position)) {
            selectedPositions.remove(position);
            --selectedCount;
            notifyDataSetChanged();
            if (actionMode != null)
                actionMode.setTitle(getSelectionTitle());
        }
    }

    /**
     * A sowra is eligible for batch download only when it is not downloading, not queued and has
     * no file on disk.
     */
    private boolean isAvailable(String sowraId) {
        return !isDownloading(sowraId) && !isQueued(sowraId) && !isDownloaded(sowraId);
    }

    private ImageView bindDeleteButton(View view, int position) {
        ImageView deleteButton = view.findViewById(R.id.deleteSowraIV);
        deleteButton.setOnClickListener(new DeleteIconClickListener(this, position, view));

        // bind download selection mode on holding the button
        bindLongClick(deleteButton, position);

        return deleteButton;
    }

    /**
     * Only sowras with a file on disk and no running download are deleted; deleteList handles each
     * one.
     */
    final void deleteSelected() {
        if (!selectedPositions.isEmpty()) {
            ArrayList ids = new ArrayList();
            for (Integer x : (ArrayList<Integer>) selectedPositions) {
                String id = getIdAt(x);
                if (!isDownloading(id) && isDownloaded(id))
                    ids.add(id);
            }
            if (!ids.isEmpty())
                deleteList(ids);
        }
    }

    private void showDownloadingRow(final DownloadViewHolder holder) {
        // Make cancel button visible
        setViewVisible(holder.getCancelIcon(), true);
        // Make download progress text visible
        setViewVisible(holder.getDownloadPercent(), true);
        // Make download progress bar visible
        setViewVisible(holder.getProgressBar(), true);
        // Make download button invisible
        setViewVisible(holder.getDownloadIcon(), false);
        // Make delete button invisible
        setViewVisible(holder.getDeleteIcon(), false);
    }

    /**
     * Checks connectivity first; without a network no service is started and a no-network toast is
     * shown instead.
     */
    final void downloadSowra(String reference) {
        // check device connectivity
        if (NetworkChecker.isNetworkAvailable(context)) {
            context.startService(DownloadIntentHelper.createDownloadIntent(reference, reciterId, context));
        } else
            ToastHelper.showNoNetworkToast(context);
    }

    /**
     * Queued rows get an indeterminate bar and "..." in place of a percent; the cancel icon's
     * listener captures position and id.
     */
    private void bindQueuedRow(final DownloadViewHolder holder, String sowraId, int position) {
        holder.getProgressBar().setIndeterminate(true);
        holder.getDownloadPercent().setText(pendingText);

        showDownloadingRow(holder);

        // bind cancel download click listener
        View clickable = holder.getCancelIcon();
        clickable.setOnClickListener(new DownloadClickListener(this, position, sowraId));

        // bind download selection mode on holding the button
        bindLongClick(clickable, position);
    }

    private void downloadList(ArrayList sowraIds) {
        context.startService(DownloadIntentHelper.createMultiDownloadIntent(sowraIds, reciterId, context));
    }

    /**
     * Also nulls actionMode without setting a title, so SelectionLongClickListener starts a fresh
     * action mode on the next long press.
     */
    public void resetSelection() {
        selectedPositions = new ArrayList();
        selectedCount = 0;
        actionMode = null;
        notifyDataSetChanged();
    }

    /**
     * Resets the row to 0% before any progress broadcast updates it.
     */
    private void showDownloadingPlaceholder(View view, int position) {
        // Set percent to 0
        int percentComplete = 0;
        // Show the progress bar with percent complete |percentComplete|
        ProgressBar progressBar = setProgressBar(view, percentComplete);
        // Show the some text to depict the percent completion |percentComplete|
        TextView percentText = setPercentText(view, percentComplete);
        // Show the button to cancel download, moreover the button should listen to its clicks
        ImageView cancelButton = bindCancelButton(view, position);;
        showDownloadingLayout(view, percentText, progressBar, cancelButton);
    }

    private ImageView bindDownloadButton(View view, int position) {
        ImageView downloadIV = view.findViewById(R.id.downloadSowraIV);
        downloadIV.setOnClickListener(new DownloadIconClickListener(this, position));

        // bind download selection mode on holding the button
        bindLongClick(downloadIV, position);

        return downloadIV;
    }

    /**
     * Restores the download button on a visible row after cancellation; rows off screen pick up
     * that state when next bound.
     */
    public void onDownloadCancelled(String sowraId) {
        if (visibleIds == null || visibleIds.size() == 0)
            return;

        // bind View to position where it is visible
        int viewPosition = visibleIds.indexOf(sowraId);
        if (isVisiblePosition(viewPosition)) {
            View view = getVisibleView(viewPosition);
            showDownloadablePlaceholder(view, viewPosition);
        }
    }

    private void showDownloadingLayout(View view, TextView percentText, ProgressBar progressBar, ImageView cancelButton) {
        // Make percent text visible
        setViewVisible(percentText, true);
        // Make cancel button visible
        setViewVisible(cancelButton, true);

        // Make progress bar visible
        setViewVisible(progressBar, true);
        // Make download button invisible
        setViewVisible(view.findViewById(R.id.downloadSowraIV), false);
        // Make delete button invisible
        setViewVisible(view.findViewById(R.id.deleteSowraIV), false);
    }

    /**
     * The int is boxed to Integer for contains, so the comparison is by value.
     */
    public boolean isSelected(int position) {
        return selectedPositions.contains(position);
    }

    void cancelDownload(String sowraId, int position) {
        context.startService(DownloadIntentHelper.createCancelDownloadIntent(sowraId, reciterId, context));
    }

    private void showDownloadableState(final DownloadViewHolder holder) {
        // Make download button visible
        setViewVisible(holder.getDownloadIcon(), true);
        // Make cancel button invisible
        setViewVisible(holder.getCancelIcon(), false);
        // Make download progress bar invisible
        setViewVisible(holder.getProgressBar(), false);
        // Make delete button invisible
        setViewVisible(holder.getDeleteIcon(), false);
        // Make download progress percetage invisible
        setViewVisible(holder.getDownloadPercent(), false);
    }

    /**
     * Tags the favourite icon as "reciterId##sowraId", e.g. reciter "5" and sowra 2 give "5##2".
     * The icon is dimmed unless favList is set or the sowra appears in sowraIds.
     */
    private void bindSowraButtons(DownloadViewHolder holder, int sowraId, int position) {
        // set favorite icon click listener
        ImageView button = holder.getFavIcon();
        button.setTag(reciterId + "##" + sowraId);
        // Every bind starts dimmed, because recycled rows may still hold full alpha; the checks
        // below raise it again for favourites.
        button.setAlpha(.3f);

        if (favList)
            button.setAlpha(1.0f);
        else if (sowraIds != null) {
            for (int i = 0; i < sowraIds.length; ++i) {
                if (sowraId == Integer.parseInt(sowraIds[i])) {
                    button.setAlpha(1.0f);
                    break;
                }
            }
        }

        button.setOnClickListener(new SowraClickListener(this, position));

        bindLongClick(button, position);
    }

    /**
     * The indeterminate bar and "..." text are set here, but showDownloadableLayout then hides
     * them, leaving only the bound download button visible.
     */
    void showDownloadablePlaceholder(View view, int position) {
        // Set the progress bar indeterminate
        ProgressBar progressBar = view.findViewById(R.id.downloadPB);
        progressBar.setIndeterminate(true);
        // Set some text to depict wait
        TextView percentText = view.findViewById(R.id.downloadPercentTV);
        percentText.setText(pendingText);
        // Bind the download button and show it in place of the progress views
        ImageView downloadButton = bindDownloadButton(view, position);
        showDownloadableLayout(view, progressBar, percentText, downloadButton);
    }

    private void cancelDownloadList(ArrayList sowraIds) {
        context.startService(DownloadIntentHelper.createCancelMultiDownloadIntent(sowraIds, reciterId, context));
    }

    /**
     * Every bound control in a row gets this listener, so a long press on any of them enters
     * selection mode or toggles the row.
     */
    private void bindLongClick(View button, int position) {
        button.setOnLongClickListener(new SelectionLongClickListener(this, position));
    }

    /**
     * Deletes files one at a time. An id whose deleteFile call returns false is skipped with no
     * row update, while each success calls onDownloadComplete for that id.
     */
    private void deleteList(ArrayList sowraIds) {
        for (int i = 0; i < sowraIds.size(); ++i) {
            String id = (String)sowraIds.get(i);
            if (DownloadFiles.deleteFile(reciterId, id, context))
                onDownloadComplete(id);
        }
    }

    /**
     * Shows only the download icon; its click and long-press listeners capture this row's position
     * and id.
     */
    final void bindDownloadableRow(final DownloadViewHolder holder, String sowraId, int position) {
        showDownloadableState(holder);

        // bind download button
        View clickable = holder.getDownloadIcon();
        clickable.setOnClickListener(new DeleteRowClickListener(this, position, sowraId));

        // bind download selection mode on holding the button
        bindLongClick(clickable, position);
    }

    /**
     * Shows only the delete icon, whose click listener also receives the holder along with
     * position and id.
     */
    private void bindDeleteRow(final DownloadViewHolder holder, String sowraId, int position) {
        showLocalState(holder);

        // bind delete button
        View clickable = holder.getDeleteIcon();
        clickable.setOnClickListener(new CancelClickListener(this, position, holder, sowraId));

        // bind download selection mode on holding the button
        bindLongClick(clickable, position);
    }

    /**
     * Repaints a visible row into the on-disk state with a bound delete button; deleteList also
     * calls it after each successful delete.
     */
    public void onDownloadComplete(String sowraId) {
        if (visibleIds == null || visibleIds.size() == 0)
            return;

        // bind View to position where it is visible
        int viewPosition = visibleIds.indexOf(sowraId);
        if (isVisiblePosition(viewPosition)) {
            View view = getVisibleView(viewPosition);
            setDeleteState(view, viewPosition);
        }
    }

    /**
     * Zeroes only the counter; selectedPositions and the title are left unchanged.
     */
    public void resetCount() {
        selectedCount = 0;
    }

    /**
     * A count of 3 gives "3 Selected".
     */
    public String getSelectionTitle() {
        return selectedCount + selectedSuffix;
    }

    /**
     * The list length follows visibleIds, not originalIds or the list handed to ArrayAdapter.
     */
    @Override
    public int getCount() {
        return visibleIds.size();
    }

    @Override
    public Filter getFilter() {
        // The filter is created once and reused by every later call.
        if (filter == null) {
            filter = new SoraFilter(this);
        }
        return filter;
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw id string from visibleIds rather than an item from ArrayAdapter's own
        // list.
        return getRawIdAt(position);
    }

    /**
     * Reuses a recycled row and its DownloadViewHolder, or inflates a new row and stores a new
     * holder as its tag. All state and listeners are rebound on every call, because a recycled row
     * may last have shown another sowra.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View rowView = view;

        // reuse
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.fragment_sora_list_item, parent, false);
            rowView.setTag(new DownloadViewHolder(this, rowView));
        }

        // With no ids, the row is returned without binding any content.
        if (visibleIds == null || visibleIds.size() == 0)
            return rowView;

        int sowraId = Integer.parseInt((String)visibleIds.get(position));
        String[] names = AppSettings.getSowarNames(context, false);
        // Sowra ids are 1-based while the names array is 0-based, e.g. id 3 takes names[2]; an id
        // of 0, or one above the array length, throws.
        String name = names[sowraId - 1];

        DownloadViewHolder holder = (DownloadViewHolder) rowView.getTag();
        holder.getSowarName().setText(name);
        holder.getSowarId().setText(sowraId + "");
        // Row state is bound before the favourite icon, selection click and background; each sets
        // listeners or looks on separate views of the row.
        bindRowState(holder, "" + sowraId, position);
        bindSowraButtons(holder, sowraId, position);
        bindSelectClick(holder, sowraId, position);
        applyRowBackground(holder, position);
        return rowView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }


}
