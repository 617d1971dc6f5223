/*
 * Keeps downloads grouped by reciter and flattens them into one list for the adapter.
 * itemsByReciter maps each reciter id to its sowra ids in insertion order. Every change calls
 * rebuildItems, which writes each reciter id followed by its sowra ids and records the header
 * indices. isHeader, getViewType, getReciterAt and findPosition all read this flat form, so it
 * must be rebuilt before they run.
 */
package com.pridanor.audiorecitation.Views.DownloaderManager.adapter;

import com.pridanor.audiorecitation.Service.Downloader.ReciterDownloadGroup;
import com.pridanor.audiorecitation.helpers.LogHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

class GroupedItems {

    final DownloadAdapter adapter;
    private final String missingHeaderMessage = "in Download Manger : can't find normalItem witch part of reciterHeader";
    private LinkedHashMap itemsByReciter = new LinkedHashMap();
    /**
     * Mixed list of reciter ids at header positions and sowra ids elsewhere. It is replaced, not
     * edited, on each rebuild.
     */
    public ArrayList items = new ArrayList();
    private List headerPositions = new ArrayList();

    GroupedItems(DownloadAdapter adapter) {
        this.adapter = adapter;
    }


    private void rebuildItems() {
        items = new ArrayList();
        headerPositions = new ArrayList();


        // With A→[1,2] and B→[5], items becomes [A,1,2,B,5] and headerPositions becomes [0,3].
        for (Object reciterIdObject : itemsByReciter.keySet()) {
            String reciterId = (String) reciterIdObject;

            items.add(reciterId);

            headerPositions.add(items.size() - 1);


            List sowraIds = (List) itemsByReciter.get(reciterId);

            items.addAll(sowraIds);

        }
    }

    private void mergeReciterItems(String reciterId, List sowraIds) {
        // Only called after containsReciter, so the existing list is present. Ids already in it
        // are skipped.
        List existing = (List) itemsByReciter.get(reciterId);
        for (String sowraId : (List<String>) sowraIds)
            if (!existing.contains(sowraId))
                existing.add(sowraId);
    }

    private boolean containsReciter(String reciterId) {
        return itemsByReciter.containsKey(reciterId);
    }

    private void putReciter(String reciterId, List selectedItems) {
        // Copies the list into a new ArrayList, so later edits here do not write into the caller's
        // list.
        itemsByReciter.put(reciterId, new ArrayList<>(selectedItems));
    }

    final boolean isHeader(int i) {
        return headerPositions.contains(i);
    }

    private void addItemToFront(String reciterId, String sowraId) {
        List sowraIds = (List) itemsByReciter.get(reciterId);
        if (!sowraIds.contains(sowraId)) {
            // A new sowra goes to index 0, ahead of older entries for the same reciter.
            sowraIds.add(0, sowraId);
            rebuildItems();
        }
    }

    private void addNewReciter(String reciterId, String sowraId) {
        List sowraIds = new ArrayList();
        sowraIds.add(sowraId);
        putReciter(reciterId, sowraIds);

        rebuildItems();
    }

    public int findPosition(String sowraId, String reciterId) {
        // The search starts just after the reciter's header. In [A,1,2,B,5], sowra 5 under B is
        // found at 4. If nothing matches, 0 is returned.
        int start = items.indexOf(reciterId) + 1;
        for (int i = start; i < items.size(); i++) {
            if (((String) items.get(i)).equals(sowraId)) return i;
        }

        return 0;
    }

    public String getReciterAt(int position) {
        int currentBest = Integer.MAX_VALUE, headerIndex = -1;
        for (int i = 0; i < headerPositions.size(); i++) {
            int headerPosition = (int) headerPositions.get(i);

            int distance = position - headerPosition;
            // Requiring distance > 0 excludes headers at or below the position, so the smallest
            // positive gap marks the owning header. For position 4 with headers [0,3], the gaps
            // are 4 and 1, giving B.
            if (distance < currentBest && distance > 0) {
                currentBest = distance;
                headerIndex = headerPosition;
            }
        }

        if (headerIndex == -1) {
            LogHelper.logWarning(missingHeaderMessage);
            // A row with no header above it gets an empty reciter id after a logged warning.
            return "";
        } else
            return (String) items.get(headerIndex);
    }

    public void setDownloads(ArrayList<ReciterDownloadGroup> pendingDownloads) {
        // Groups sharing a name are merged without duplicates. A single rebuild at the end covers
        // them all.
        for (ReciterDownloadGroup downloadGroup : pendingDownloads)
            if (containsReciter(downloadGroup.getName()))
                mergeReciterItems(downloadGroup.getName(), downloadGroup.getSuwraIds());
            else putReciter(downloadGroup.getName(), downloadGroup.getSuwraIds());
        rebuildItems();
    }

    public int getViewType(int position) {
        return headerPositions.contains(position) ? 1 : 0;
    }

    public void addDownload(String reciterId, String sowraId) {

        if (containsReciter(reciterId))
            addItemToFront(reciterId, sowraId);
        else
            addNewReciter(reciterId, sowraId);
    }

    public void removeDownload(String reciterId, String sowraId) {
        if (containsReciter(reciterId)) {
            List value = (List) itemsByReciter.get(reciterId);
            if (value.contains(sowraId)) {
                value.remove(sowraId);
                // An emptied group is dropped so that no header is left without rows beneath it.
                if (value.isEmpty()) itemsByReciter.remove(reciterId);
            }
            // Rebuilds whenever the reciter exists, even if the sowra was absent.
            rebuildItems();
        }
    }
}
