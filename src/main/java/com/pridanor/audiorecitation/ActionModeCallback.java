/*
 * Drives the contextual action bar for multi-selection over a SoraListAdapter. Creating the mode
 * resets the adapter's count and inflates the choice menu. Menu taps are forwarded to the adapter,
 * and destroying the mode resets its selection. Select-all and unselect-all leave the mode open,
 * while download, cancel and delete end it after they act.
 */
package com.pridanor.audiorecitation;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

class ActionModeCallback implements ActionMode.Callback {
	final SoraListAdapter adapter;


	ActionModeCallback(SoraListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		adapter.resetCount();
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.multi_download_choice_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework the menu was not changed, since nothing here updates
		// it after creation.
		return false;
	}

	private void selectAll(ActionMode mode) {
		adapter.selectAll();
	}

	private void unselectAll(ActionMode mode) {
		adapter.clearSelection();
	}

	private void deleteSelected(ActionMode mode) {
		adapter.deleteSelected();
		mode.finish(); // Action picked, so close the CAB
	}

	private void cancelDownloads(ActionMode mode) {
		adapter.cancelSelected();
		mode.finish(); // Action picked, so close the CAB
	}


	private void downloadSelected(ActionMode mode) {
		adapter.downloadSelected();
		mode.finish(); // Action picked, so close the CAB
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case R.id.action_selectAllItems:
				selectAll(mode);
				break;
			case R.id.action_unselectAllItems:
				unselectAll(mode);
				break;
			case R.id.action_multiDownload:
				downloadSelected(mode);
				break;
			case R.id.action_multiCancelDownload:
				cancelDownloads(mode);
				break;

			case R.id.action_multiDeleteSowar:
				deleteSelected(mode);
				break;
			default:
				// Unknown items return false, so the framework can handle them elsewhere.
				ret = false;
				break;
		}
		return ret;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		adapter.resetSelection();
	}
}
