/*
 * Holds the views of one download row, looked up once from the row view by id, so an adapter can
 * refill the row without searching for them again. The constructor keeps the owning
 * DownloadAdapter and then finds every view; after that, the getters only return the stored
 * references.
 */
package com.pridanor.audiorecitation.Views.DownloaderManager.adapter;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pridanor.audiorecitation.R;

class DownloadItemViewHolder {
    final DownloadAdapter owner;

    private ProgressBar progressBar;
    private View backgroundLayout;
    private View infoLayout;
    private View cancelButton;
    private TextView soraNameView;
    private TextView percentView;
    private TextView soraIdView;

    /**
     * convertView must be the inflated row layout. findViewById returns null for any id the layout
     * lacks, and the matching getter then returns null.
     */
    DownloadItemViewHolder(final DownloadAdapter owner, View convertView) {
        this.owner = owner;
        bindViews(convertView);
    }

    private void bindViews(View convertView) {
        progressBar = convertView.findViewById(R.id.downloadPB);
        cancelButton = convertView.findViewById(R.id.cancelDownloadIV);
        backgroundLayout = convertView.findViewById(R.id.backgroundLL);
        infoLayout = convertView.findViewById(R.id.infoLL);
        bindTextViews(convertView);
    }

    private void bindTextViews(View convertView) {
        soraNameView = convertView.findViewById(R.id.soraNameTV);
        percentView = convertView.findViewById(R.id.downloadPercentTV);
        soraIdView = convertView.findViewById(R.id.soraIdTV);
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getSoraNameView() {
        return soraNameView;
    }

    public TextView getPercentView() {
        return percentView;
    }

    public TextView getSoraIdView() {
        return soraIdView;
    }

    public View getCancelButton() {
        return cancelButton;
    }

    public View getBackgroundLayout() {
        return backgroundLayout;
    }

    public View getInfoLayout() {
        return infoLayout;
    }
}
