/*
 * Handles a tap on a row's cancel icon. In action mode it toggles selection of the stored
 * position; otherwise it starts the download service with a cancel intent for the item at that
 * position and the adapter's reciter.
 */
package com.pridanor.audiorecitation;

import android.view.View;

import com.pridanor.audiorecitation.Service.Downloader.DownloadIntentHelper;

class CancelIconClickListener implements View.OnClickListener {
	final SoraListAdapter adapter;
	final int position;

	CancelIconClickListener(SoraListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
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
			adapter.context.startService(DownloadIntentHelper.createCancelDownloadIntent(adapter.getIdAt(position),
																																									 adapter.reciterId, adapter.context));
		}
	}
}
