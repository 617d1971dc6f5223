/*
 * A long press on a row starts the adapter's action mode and selects that position. Once action
 * mode exists, further long presses only toggle the row's selection.
 */
package com.pridanor.audiorecitation;

import android.view.View;

class SelectionLongClickListener implements View.OnLongClickListener {
    final SoraListAdapter adapter;
    final int position;

    SelectionLongClickListener(SoraListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        if (adapter.actionMode != null) {
            if (adapter.isSelected(position))
                adapter.deselect(position);
            else
                adapter.select(position);
            return true;
        }

        adapter.actionMode = adapter.listView.startActionMode(adapter.actionCallback);
        adapter.select(position);

        // Returning true consumes the long press in both branches, so no ordinary click is also
        // delivered for the same touch.
        return true;
    }
}
