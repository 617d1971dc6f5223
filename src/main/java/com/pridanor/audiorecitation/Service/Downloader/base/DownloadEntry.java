package com.pridanor.audiorecitation.Service.Downloader.base;

public abstract class DownloadEntry {

    private String getName;

    protected DownloadEntry(String name) {
        this.getName = name;
    }

    public String getName() {
        return this.getName;
    }
}
