/*
 * A tap listener bound to one row. Its position and key are fixed when it is built, so a row
 * rebound to another item needs a new instance, and both values go to the adapter when no action
 * mode is active.
 */
package com.pridanor.audiorecitation;

import android.view.View;

/**
 * During action mode a tap toggles selection. Otherwise it cancels the download.
 */
class DownloadClickListener implements View.OnClickListener {
	final SoraListAdapter adapter;
	final String key;
	final int position;

	DownloadClickListener(SoraListAdapter adapter, int position, String key) {
		this.adapter = adapter;
		this.position = position;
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
			adapter.cancelDownload(key, position);
		}
	}
}
