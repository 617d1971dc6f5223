/*
 * Abstract base that stores a name supplied by a subclass through the protected constructor and
 * hands it back through getName.
 */
package com.pridanor.audiorecitation.Service.Downloader.base;

public abstract class DownloadEntry {

    private String name;

    protected DownloadEntry(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}
