/*
 * Builds the streaming URL for a reciter and sowra, and creates DownloadTask objects from one
 * lazily created shared factory. The sowra id is zero-padded to three digits by padSowraId, which
 * DownloadFiles also uses, so a file name and a URL built from the same ids agree. Every task
 * draws its notification id from a static counter through nextId while it is being constructed.
 */
package com.pridanor.audiorecitation.Service.Downloader.download;

import android.content.Context;

import com.pridanor.audiorecitation.Service.Downloader.DownloadData;

/**
 * Builds file names and streaming URLs and creates download tasks.
 */
public class DownloadFactory {

    /**
     * Shared by all tasks: nextId returns the current value and then increments it, so the first
     * task gets 501, the next 502, and so on.
     */
    private static int nextNotificationId = 501;

    private static DownloadFactory sharedFactory = null;

    private DownloadFactory() {
    }

    public static DownloadFactory getInstance() {
        // Created on the first call; later calls return the same instance.
        if (sharedFactory == null) {
            sharedFactory = new DownloadFactory();
        }
        return sharedFactory;
    }

    /**
     * Returns the reciter id as it is referenced in file names and URLs.
     */
    public static String normalize(String name) {
        return name;
    }

    //Generator
    /**
     * @param reciterId    reciter id of the reciter entry
     * @param sowra sowra id of the audio for the selected reciter
     * @param host    host of the reciter entry
     * @return Audio url that should be downloaded
     */
    public static String buildStreamUrl(String reciterId, String sowra, String host) {
        // The host, the reciter id and the padded sowra id become plain-http path segments, e.g.
        // reciter abc, sowra 7 and host h give host h with path /abc/007.mp3.
        return ("http://" + host + "/" + normalize(reciterId) + "/" + padSowraId(sowra) + ".mp3");
    }

    final int nextId() {
        return nextNotificationId++;
    }

    //helper methods

    /**
     * Pads the sowra id with leading zeros to three digits
     * @param sowra Sowra id that getting from transfer data
     * @return ready to set to the streaming Url
     * @see NullPointerException
     */
    public static String padSowraId(String sowra) {
        // An empty id throws with a message, and a null id throws NullPointerException from the
        // call itself. Ids of three or more characters are returned unchanged, e.g. "114".
        if (sowra.equalsIgnoreCase("")) {
            throw new NullPointerException("can't make sowraId ready for streaming url" +
                    " because sowraId that was sended to NeededDataAndViewForDownloader.class constructor is null" +
                    " so check your DB **table = readers , column = sowar** or the way you sending sowraId to NeededDataAndViewForDownloader.class");
        } else if (sowra.length() == 1) {
            // "7" becomes "007".
            sowra = ("00" + sowra);
        } else if (sowra.length() == 2) {
            // "12" becomes "012".
            sowra = ("0" + sowra);
        }
        return sowra;
    }


    public DownloadTask createDownloadTask(DownloadData item, Context context) {
        // The task receives this factory so it can draw its notification id from nextId.
        return new DownloadTask(this, item, context);
    }

}
