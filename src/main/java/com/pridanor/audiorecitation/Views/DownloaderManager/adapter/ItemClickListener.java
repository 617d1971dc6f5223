/*
 * Handles taps on a row's cancel button for one reciter and sowra. In selection mode it toggles
 * that row's selection; otherwise it asks the download service to cancel that single download.
 */
package com.pridanor.audiorecitation.Views.DownloaderManager.adapter;

import android.view.View;

import com.pridanor.audiorecitation.Service.Downloader.DownloadIntentHelper;

class ItemClickListener implements View.OnClickListener {
    final DownloadAdapter adapter;
    final String reciterId, sowraId;

    ItemClickListener(DownloadAdapter adapter, String reciterId, String sowraId) {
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
        } else {


            // The helper takes sowraId before reciterId, the reverse of this class's constructor.
            adapter.context.startService(DownloadIntentHelper.createCancelDownloadIntent(sowraId, reciterId, adapter.context));
        }
    }
}
