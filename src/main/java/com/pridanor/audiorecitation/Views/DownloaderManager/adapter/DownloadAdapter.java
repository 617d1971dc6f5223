/*
 * Backs the download manager list. Rows come from GroupedItems, which flattens pending and running
 * downloads into reciter headers, each followed by its sowra ids. Each bind reads live state from
 * the DownloadBroadcaster singleton to choose between an indeterminate pending bar and a percent
 * bar. A multi-select mode, driven by the ActionMode callback and the click listeners, records
 * choices in selectedItems keyed by reciter. It can send cancel requests to the download service
 * for those still pending or running. Progress broadcasts redraw the single visible row directly,
 * while removals rebuild the grouping and notify the list.
 */
package com.pridanor.audiorecitation.Views.DownloaderManager.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridanor.audiorecitation.R;
import com.pridanor.audiorecitation.Service.Downloader.DownloadBroadcaster;
import com.pridanor.audiorecitation.Service.Downloader.DownloadIntentHelper;
import com.pridanor.audiorecitation.Service.Downloader.DownloadThread;
import com.pridanor.audiorecitation.helpers.AppSettings;
import com.pridanor.audiorecitation.models.ReciterState;
import com.pridanor.audiorecitation.models.Recitation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

public class DownloadAdapter extends BaseAdapter {


    //region General Fields
    private final String ellipsisText = "...",
            selectedSuffix = " Selected";

    Context context;
    /**
     * Maps reciter id to an ArrayList of selected sowra ids. A reciter whose ids are all
     * deselected keeps its now empty list.
     */
    private LinkedHashMap selectedItems = new LinkedHashMap<>();
    private LayoutInflater inflater;
    private GroupedItems groupedItems;
    /**
     * Non-null only while selection mode is open. The listeners check it to choose between
     * toggling selection and cancelling.
     */
    ActionMode actionMode;
    /**
     * Used to map list positions to visible child views and to start action mode.
     */
    ListView listView;
    private DownloadBroadcaster downloader = DownloadBroadcaster.getInstance();
    //endregion


    ActionMode.Callback actionModeCallback = new SelectionActionModeCallback(this);


    //region Constructor
    public DownloadAdapter(Context context, ListView listView) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.listView = listView;
        // Builds the initial rows once. Later changes arrive only through removeItem and
        // updateProgress.
        restoreState();
    }
    //endregion

    //region General Methods
    private void bindItemView(int position, View row) {

        DownloadItemViewHolder downloadViewHolder = (DownloadItemViewHolder) row.getTag();
        // Non-header rows hold sowra ids as strings of a 1-based number, so sowra "1" reads name
        // index 0.
        String sowraId = (String) groupedItems.items.get(position);
        String sowraName = AppSettings.getSowarNames(context, false)[Integer.parseInt(sowraId) - 1];
        // The reciter is found as the nearest header above this position, since the flat list
        // stores no owner per item.
        String reciterKey = groupedItems.getReciterAt(position);
        bindSelectionState(reciterKey, sowraId, downloadViewHolder);
        if (isPending(reciterKey, sowraId)) {
            bindPendingState(reciterKey, sowraId, sowraName, downloadViewHolder);

        } else if (isDownloading(reciterKey, sowraId)) {
            bindDownloadProgress(reciterKey, sowraId, sowraName, downloadViewHolder);
        }

        // Listeners are reset on every bind because a recycled row would otherwise keep the ids of
        // the row it showed before.
        bindItemViews(reciterKey, sowraId, downloadViewHolder);
    }



    /**
     * Called for a row taken straight from the ListView, so the bar and text are found by id on
     * the row itself.
     */
    private void bindDownloadViews(View row, int percent) {

        bindProgressBar(row, percent);
        bindPercentText(row, percent);


    }

    private void setItemClickListener(View cancleButton, String sowraId, String reciterId) {
        cancleButton.setOnClickListener(new ItemClickListener(this, reciterId, sowraId));
    }

    private void bindSelectionState(String reciterId, String sowraId, DownloadItemViewHolder row) {

        // Selected rows get the holo drawable. All others are reset to white, so a recycled row
        // drops a stale highlight.
        if (isSelected(reciterId, sowraId))
            row.getBackgroundLayout().setBackgroundResource(R.drawable.blue_holo_selected);
        else row.getBackgroundLayout().setBackgroundColor(Color.parseColor("#ffffff"));


    }

    private void bindPendingState(String reciterId, String sowraId, String sowraName, DownloadItemViewHolder downloadViewHolder) {
        downloadViewHolder.getSoraNameView().setText(sowraName);
        downloadViewHolder.getSoraIdView().setText(sowraId);
        downloadViewHolder.getPercentView().setText(ellipsisText);
        // Pending rows show an ellipsis and a spinning bar, since no percent exists yet.
        downloadViewHolder.getProgressBar().setIndeterminate(true);
    }

    private void cancelDownloads(LinkedHashMap selectedToCancel) {


        // Sends one multi-cancel intent per reciter, carrying that reciter's list of sowra ids.
        for (Object reciterIdObject : selectedToCancel.keySet())
            context.startService(DownloadIntentHelper.createCancelMultiDownloadIntent((ArrayList) selectedToCancel.get(reciterIdObject), (String) reciterIdObject, context));

    }

    private void bindRow(boolean isHeader, int position, View row) {
        if (isHeader)
            bindHeader(position, row);
        else bindItemView(position, row);
    }

    private boolean isHeaderPosition(int position) {
        return groupedItems.isHeader(position);
    }

    private ProgressBar bindProgressBar(View row, int percent) {
        ProgressBar progressBar = row.findViewById(R.id.downloadPB);
        // Indeterminate mode must be switched off in case the row was last drawn as pending.
        progressBar.setIndeterminate(false);
        progressBar.setProgress(percent);
        return progressBar;
    }

    private void restoreState() {

        // Starts from an empty grouping, merges the pending groups, then adds the running
        // download, which addDownload puts first in its reciter's group.
        groupedItems = new GroupedItems(this);

        if (downloader.getPendingDownloads() != null)
            groupedItems.setDownloads(downloader.getPendingDownloads());
        DownloadThread downloadingThread = downloader.getDownloadThread();
        // A null thread means nothing is running, so only the pending groups are shown.
        if (downloadingThread != null)
            groupedItems.addDownload(downloadingThread.getReciterId(), downloadingThread.getSowraId());
    }

    private void bindItemViews(String reciterId, String sowraId, DownloadItemViewHolder row) {
        setItemClickListener(row.getCancelButton(), sowraId, reciterId);
        setLongClickListener(row.getInfoLayout(), reciterId, sowraId);
        setSelectionClickListener(row.getInfoLayout(), reciterId, sowraId);
        setLongClickListener(row.getCancelButton(), reciterId, sowraId);
    }

    private void bindDownloadProgress(String reciterId, String sowraId, String sowraName, DownloadItemViewHolder viewHolder) {

        viewHolder.getSoraNameView().setText(sowraName);
        viewHolder.getSoraIdView().setText(sowraId);
        bindProgress(reciterId, sowraId, viewHolder);

    }

    private void setSelectionClickListener(View liner, String reciterId, String sowraId) {
        liner.setOnClickListener(new SelectionClickListener(this, reciterId, sowraId));
    }


    private boolean isPositionVisible(int position) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();

        // Both ends are inclusive. A position outside this range has no child view to update.
        if (position >= firstVisiblePosition && position <= lastVisiblePosition)
            return true;
        else
            return false;
    }

    private void bindHeader(int i, View row) {
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) row.getTag();
        String reciterId = (String) groupedItems.items.get(i), reciterName = "";
        // Linear search over all reciters. An id with no match leaves the header text empty.
        for (Recitation reciter : ReciterState.getReciters(context)) {
            if (reciter.id.equals(reciterId)) {
                reciterName = reciter.name;
                break;
            }
        }
        headerViewHolder.getHeaderText().setText(reciterName);
    }

    //endregion

    //region Checker Methods
    private boolean isDownloading(String reciterId, String sowraId) {
        return DownloadBroadcaster.getInstance().isDownloading(reciterId, "" + sowraId);
    }

    private int countSelected() {
        int selectedCount = 0;
        // Empty lists left by deselectItem add zero, so the total counts only the sowra ids still
        // selected.
        if (selectedItems != null)
            for (ArrayList sowraIds : ((Collection<ArrayList>) selectedItems.values()))
                selectedCount += sowraIds.size();

        return selectedCount;
    }

    private View getChildViewAt(int position) {
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        // ListView children cover only the visible rows. With first visible position 5, list
        // position 7 is child 2.
        int childPosition = position - firstVisiblePosition;
        return listView.getChildAt(childPosition);
    }

    //endregion

    //region Bind Helpers

    private TextView bindPercentText(View row, int percent) {
        TextView percentText = row.findViewById(R.id.downloadPercentTV);
        percentText.setText(percent + "%");
        return percentText;
    }

    private void setLongClickListener(View liner, String reciterId, String sowraId) {
        liner.setOnLongClickListener(new ItemLongClickListener(this, reciterId, sowraId));
    }

    //endregion

    //region Progress Methods
    private void bindProgress(String reciterId, String sowraId, DownloadItemViewHolder downloadViewHolder) {

        int downloadProgress = DownloadBroadcaster.getInstance().getDownloadProgress(reciterId, sowraId);
        // Unlike bindPercentText, no percent sign is appended here.
        downloadViewHolder.getPercentView().setText(downloadProgress + "");
        downloadViewHolder.getProgressBar().setIndeterminate(false);
        downloadViewHolder.getProgressBar().setProgress(downloadProgress);
    }

    //endregion

    private boolean isPending(String reciterId, String sowraId) {
        return DownloadBroadcaster.getInstance().isPendingDownload(reciterId, sowraId);
    }


    //region Selection Methods

    final void selectAll() {
        // Resets the map, then adds every non-header row. Each selectItem call also notifies the
        // list and retitles the mode.
        selectedItems = new LinkedHashMap();
        for (int itemIndex = 0; itemIndex < groupedItems.items.size(); itemIndex++)
            if (!groupedItems.isHeader(itemIndex)) {
                String sowraId = (String) groupedItems.items.get(itemIndex);

                selectItem(groupedItems.getReciterAt(itemIndex), sowraId);
            }
        if (actionMode != null) actionMode.setTitle(buildTitle());
        notifyDataSetChanged();
    }

    final void selectItem(String reciterId, String sowraId) {

        // Duplicates are ignored, so selecting an already selected sowra leaves the count
        // unchanged.
        if (selectedItems.containsKey(reciterId)) {
            List sowraIds = (List) selectedItems.get(reciterId);
            if (!sowraIds.contains(sowraId)) sowraIds.add(sowraId);
        } else {
            ArrayList sowraIds = new ArrayList();
            sowraIds.add(sowraId);
            selectedItems.put(reciterId, sowraIds);
        }
        notifyDataSetChanged();
        if (actionMode != null) actionMode.setTitle(buildTitle());
    }

    final void clearSelection() {
        selectedItems = new LinkedHashMap();
        if (actionMode != null) actionMode.setTitle(buildTitle());
        notifyDataSetChanged();
    }

    final void deselectItem(String reciterId, String sowraId) {

        if (selectedItems != null && selectedItems.containsKey(reciterId)) {
            List sowraIds = (List) selectedItems.get(reciterId);
            // List.remove(Object) removes the sowra id string, not an index. The reciter key stays
            // even when its list empties.
            if (sowraIds.contains(sowraId)) sowraIds.remove(sowraId);
        }
        notifyDataSetChanged();

        if (actionMode != null) actionMode.setTitle(buildTitle());
    }

    final void cancelSelected() {
        // Only ids still pending or downloading are sent. If none remain, no intent goes out.
        if (!selectedItems.isEmpty()) {
            LinkedHashMap selectedToCancel = collectSelected();
            if(!selectedToCancel.isEmpty())
            cancelDownloads(selectedToCancel);
        }
    }

    final boolean isSelected(String reciterId, String sowraId) {
        boolean isSelected = false;
        if (selectedItems != null && selectedItems.containsKey(reciterId))
            for (String selectedSoraId : (ArrayList<String>) selectedItems.get(reciterId))
                isSelected |= selectedSoraId.equals(sowraId);
        return isSelected;
    }

    private LinkedHashMap collectSelected() {
        LinkedHashMap selectedToCancel = new LinkedHashMap<>();

        for (Object reciterIdObject : selectedItems.keySet()) {
            String reciterId = (String) reciterIdObject;
            List list = (List) selectedItems.get(reciterId);
            ArrayList sowraIds = new ArrayList();
            for (String selectedSowraId : (List<String>) list) {


                // Selected ids that the broadcaster no longer reports as pending or downloading
                // are dropped.
                if (isPending(reciterId, selectedSowraId)
                        || isDownloading(reciterId, selectedSowraId))
                    sowraIds.add(selectedSowraId);
            }


            // Reciters left with no ids are omitted, so no empty cancel intent is built.
            if(!sowraIds.isEmpty())
            selectedToCancel.put(reciterId, sowraIds);
        }
        return selectedToCancel;
    }

    private String buildTitle() {
        // With two ids selected under one reciter and one under another, the title reads "3
        // Selected".
        return countSelected() + selectedSuffix;
    }

    final void endSelection() {
        // Called when the mode is destroyed. Nulling actionMode returns the listeners to
        // single-cancel behaviour.
        selectedItems = new LinkedHashMap();
        actionMode = null;
        notifyDataSetChanged();
    }

    public void startActionMode() {
        // Does nothing when a mode is already open, so the edit item cannot start a second mode.
        if (actionMode == null)
            actionMode = listView.startActionMode(actionModeCallback);
    }
//endregion

    //region Notify Methods

    public void removeItem(String reciterId, String sowraId) {
        groupedItems.removeDownload(reciterId, sowraId);
        notifyDataSetChanged();
    }

    public void updateProgress(String reciterId, String sowraId, int percent) {
        // A progress tick for a download not yet listed first adds it to the front of its
        // reciter's group.
        groupedItems.addDownload(reciterId, sowraId);
        // Returns 0 when the sowra is not found after its reciter's header.
        int position = groupedItems.findPosition(sowraId, reciterId);

        if (isPositionVisible(position)) {
            View row = getChildViewAt(position);
            // The row is updated in place, so progress ticks avoid a full notifyDataSetChanged.
            bindDownloadViews(row, percent);


        }
    }

    @Override
    public int getCount() {
        return groupedItems.items.size();
    }

    @Override
    public Object getItem(int position) {
        return groupedItems.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns 0 for sowra rows and 1 for headers, matching getViewTypeCount. The ListView then
        // only recycles a row into the same type, which keeps the tag casts in bindRow valid.
        return groupedItems.getViewType(position);
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {

        boolean isHeader = isHeaderPosition(position);
        if (row == null) {
            if (isHeader) {
                row = inflater.inflate(R.layout.download_manger_header, parent, false);

                // The holder is stored as the tag so that recycled rows skip findViewById.
                row.setTag(new HeaderViewHolder(this, row));
            } else {
                row = inflater.inflate(R.layout.download_manger_list_item, parent, false);

                row.setTag(new DownloadItemViewHolder(this, row));
            }
        }

        bindRow(isHeader, position, row);


        return row;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }


    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
    }
//endregion


}
//endregion
