/*
 * Handles a tap on a row. While the adapter has an action mode, the tap toggles selection of this
 * row's position; otherwise the sowra id is sent as a string, with the adapter's reciterInfo and
 * favList, to adapter.listener if one is set.
 */
package com.pridanor.audiorecitation;

import android.view.View;

class SelectionClickListener implements View.OnClickListener {
    final SoraListAdapter adapter;
    final int sowraId;
    final int position;

    SelectionClickListener(SoraListAdapter adapter, int position, int sowraId) {
        this.adapter = adapter;
        this.sowraId = sowraId;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (adapter.actionMode != null) {
            if (adapter.isSelected(position))
                adapter.deselect(position);
            else
                adapter.select(position);
            return;
        }

        if(adapter.listener != null)
            adapter.listener.onSowraClick(sowraId + "", adapter.reciterInfo, adapter.favList);
    }
}
