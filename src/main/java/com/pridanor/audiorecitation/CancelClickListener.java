/*
 * Handles a tap on a row. In action mode it toggles selection of the stored position; otherwise it
 * deletes the downloaded file for the adapter's reciter and the item at that position. On success
 * the row is rebound as downloadable, and on failure an error toast is shown.
 */
package com.pridanor.audiorecitation;

import android.view.View;

import com.pridanor.audiorecitation.Service.Downloader.download.DownloadFiles;

class CancelClickListener implements View.OnClickListener  {
	final SoraListAdapter adapter;
	final DownloadViewHolder download;
	final String key;
	final int position;


	CancelClickListener(SoraListAdapter adapter, int position, DownloadViewHolder download, String key) {
		this.adapter = adapter;
		this.position = position;
		this.download = download;
		this.key = key;
	}

	@Override
	public void onClick(View v) {
		if (adapter.actionMode != null) {
			if (adapter.isSelected(position)) {
				adapter.deselect(position);
			} else {
				adapter.select(position);
			}
		} else {
			if (DownloadFiles.deleteFile(adapter.reciterId, adapter.getIdAt(position), adapter.context)) {
				adapter.bindDownloadableRow(download, key, position);
			} else {
				adapter.showErrorToast("can't delete!");
			}
		}
	}
}
