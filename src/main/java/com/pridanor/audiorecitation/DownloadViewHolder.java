/*
 * Holds the child views of one SoraListAdapter row. They are looked up by id once, when the holder
 * is built, so the adapter can reach them through getters instead of searching the row again. The
 * constructor binds the icons, texts, player and background layouts and the progress bar in one
 * pass. Each getter returns whatever findViewById found, which is null when the inflated row lacks
 * that id.
 */
package com.pridanor.audiorecitation;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class DownloadViewHolder {
    final SoraListAdapter owner;
    private View openPlayerLayout = null, backgroundLayout = null;
    private ImageView downloadIcon = null, favIcon = null, deleteIcon = null, cancelIcon = null;
    private TextView downloadPercent = null, sowarName = null, sowarId = null;
    private ProgressBar progressBar = null;

    /**
     * The view must be the inflated row layout. All lookups run here, so every getter is ready as
     * soon as the constructor returns.
     */
    public DownloadViewHolder(SoraListAdapter owner, View view) {
        this.owner = owner;
        bindViews(view);
    }

    private void bindViews(View view) {
        bindIconViews(view);
        bindTextViews(view);
        bindPlayerViews(view);
        bindProgressBar(view);
    }

    private void bindProgressBar(View view) {
        progressBar = view.findViewById(R.id.downloadPB);
    }

    private void bindPlayerViews(View view) {
        openPlayerLayout = view.findViewById(R.id.openPlayerLL);
        backgroundLayout = view.findViewById(R.id.backgroundLL);
    }

    private void bindTextViews(View view) {
        sowarId = view.findViewById(R.id.soraIdTV);
        sowarName = view.findViewById(R.id.soraNameTV);
        downloadPercent = view.findViewById(R.id.downloadPercentTV);
    }

    private void bindIconViews(View view) {
        favIcon = view.findViewById(R.id.favIconIV);
        downloadIcon = view.findViewById(R.id.downloadSowraIV);
        cancelIcon = view.findViewById(R.id.cancelDownloadIV);
        deleteIcon = view.findViewById(R.id.deleteSowraIV);
    }

    public View getBackgroundLayout() {
        return backgroundLayout;
    }

    public View getOpenPlayerLayout() {
        return openPlayerLayout;
    }

    /**
     * The download, cancel and delete icons are returned as plain View, which is enough for
     * setting listeners or visibility. Only the favorite icon keeps its ImageView type.
     */
    public View getDownloadIcon() {
        return downloadIcon;
    }

    public View getCancelIcon() {
        return cancelIcon;
    }

    public View getDeleteIcon() {
        return deleteIcon;
    }

    public TextView getDownloadPercent() {
        return downloadPercent;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public TextView getSowarId() {
        return sowarId;
    }

    public TextView getSowarName() {
        return sowarName;
    }

    public ImageView getFavIcon() {
        return favIcon;
    }
}
