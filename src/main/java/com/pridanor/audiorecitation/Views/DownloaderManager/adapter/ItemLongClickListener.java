/*
 * A long press on a row's info area or cancel button toggles that row's selection. When no mode is
 * active, it opens selection mode and selects the pressed row.
 */
package com.pridanor.audiorecitation.Views.DownloaderManager.adapter;

import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {
    final DownloadAdapter adapter;
    final String reciterId, sowraId;

    ItemLongClickListener(DownloadAdapter adapter, String reciterId, String sowraId) {
        this.adapter = adapter;

        this.reciterId = reciterId;
        this.sowraId = sowraId;
    }

    @Override
    public boolean onLongClick(View v) {
        if (adapter.actionMode != null) {
            if (adapter.isSelected(reciterId, sowraId))
                adapter.deselectItem(reciterId, sowraId);
            else
                adapter.selectItem(reciterId, sowraId);
        } else {
            // Assigned directly, so the click listeners see the open mode before selectItem
            // retitles it.
            adapter.actionMode = adapter.listView.startActionMode(adapter.actionModeCallback);
            adapter.selectItem(reciterId, sowraId);
        }


        // Returning true consumes the long press, so no click follows it.
        return true;
    }

}
