/*
 * Handles a tap on a row's download icon. In action mode it toggles selection of the stored
 * position; otherwise it starts the download service with an intent for the item at that position
 * and the adapter's reciter.
 */
package com.pridanor.audiorecitation;

import android.view.View;

import com.pridanor.audiorecitation.Service.Downloader.DownloadIntentHelper;

class DownloadIconClickListener implements View.OnClickListener {
	final SoraListAdapter adapter;
	final int position;

	DownloadIconClickListener(SoraListAdapter adapter, int position) {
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
			adapter.context.startService(DownloadIntentHelper.createDownloadIntent(adapter.getIdAt(position),
																																							 adapter.reciterId, adapter.context));
		}
	}
}
