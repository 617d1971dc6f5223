/*
 * Drives the contextual selection bar. Its menu cancels the selected downloads, selects every row
 * or clears the selection, each by calling the adapter. When the mode ends for any reason,
 * onDestroyActionMode has the adapter clear its selection and forget the mode.
 */
package com.pridanor.audiorecitation.Views.DownloaderManager.adapter;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.pridanor.audiorecitation.R;

class SelectionActionModeCallback implements ActionMode.Callback {
    final DownloadAdapter adapter;

    SelectionActionModeCallback(DownloadAdapter adapter) {
        this.adapter = adapter;
    }

    //Called when the user activates the Action Mode, typically by long-pressing an item
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.download_manager_action_mode_menu, menu);
        // Returning true lets the mode start with the inflated menu.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    private void cancelAndFinish(ActionMode mode) {
        // Cancel must run before finish, because finishing triggers onDestroyActionMode, which
        // empties the selection.
        adapter.cancelSelected();
        mode.finish();
    }

    private void selectAllItems(ActionMode mode) {
        adapter.selectAll();
    }

    private void clearItemSelection(ActionMode mode) {
        adapter.clearSelection();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_multiCancelDownload:
                cancelAndFinish(mode);
                return true;
            case R.id.action_selectAllItems:
                selectAllItems(mode);
                return true;
            case R.id.action_unselectAllItems:
                clearItemSelection(mode);
                return true;
            default:
                // Unknown items are left for other handlers.
                return false;
        }
    }

    // Called when the user exits the action mode
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.endSelection();
    }


}
