/*
 * Caches the header row's text view, so binding a recycled header sets the reciter name without
 * another findViewById.
 */
package com.pridanor.audiorecitation.Views.DownloaderManager.adapter;

import android.view.View;
import android.widget.TextView;

import com.pridanor.audiorecitation.R;

class HeaderViewHolder {
    final DownloadAdapter adapter;
    private TextView headerText;

    HeaderViewHolder(DownloadAdapter adapter, final View row) {
        this.adapter = adapter;
        headerText = row.findViewById(R.id.headerTV);
    }

    public TextView getHeaderText() {
        return headerText;
    }

}
