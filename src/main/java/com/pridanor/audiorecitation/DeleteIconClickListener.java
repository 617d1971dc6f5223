/*
 * Handles a tap on a row's delete icon. In action mode it toggles selection; otherwise it deletes
 * the downloaded file and, if that worked, shows the downloadable placeholder, or else an error
 * toast.
 */
package com.pridanor.audiorecitation;

import android.view.View;

import com.pridanor.audiorecitation.Service.Downloader.download.DownloadFiles;

class DeleteIconClickListener implements View.OnClickListener {
	final SoraListAdapter adapter;
	final int position;
	final View view;

	DeleteIconClickListener(SoraListAdapter adapter, int position, View view) {
		this.adapter = adapter;
		this.position = position;
		this.view = view;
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
			boolean deletionState = DownloadFiles.deleteFile(adapter.reciterId, adapter.getIdAt(position), adapter.context);
			if (deletionState) {
				// Uses the view captured at construction, not the tapped view v.
				adapter.showDownloadablePlaceholder(view, position);
			} else {
				adapter.showErrorToast("can't delete!");
			}
		}
	}
}
