/*
 * Attached to a row's info area. While selection mode is open, a tap toggles that row's selection;
 * outside the mode, the tap does nothing.
 */
package com.pridanor.audiorecitation.Views.DownloaderManager.adapter;

import android.view.View;

class SelectionClickListener implements View.OnClickListener {
    final DownloadAdapter adapter;
    final String reciterId;

    final String sowraId;

    SelectionClickListener(DownloadAdapter adapter, String reciterId, String sowraId) {
        this.adapter = adapter;
        this.reciterId = reciterId;
        this.sowraId = sowraId;
    }

    @Override
    public void onClick(View v) {
        if (adapter.actionMode != null) {
            if (adapter.isSelected(reciterId, sowraId))
                adapter.deselectItem(reciterId, sowraId);

            else
                adapter.selectItem(reciterId, sowraId);
        }
    }
}
