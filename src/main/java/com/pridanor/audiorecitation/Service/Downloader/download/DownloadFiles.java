/*
 * Maps a reciter id and sowra id to an audio file name in the app's private files directory and
 * checks, locates and deletes such files. Every lookup goes through getFile, which resolves the
 * name against the files directory and rejects names that lead outside it. Because of that, these
 * methods can throw IllegalArgumentException instead of returning false.
 */
package com.pridanor.audiorecitation.Service.Downloader.download;

import android.content.Context;

import com.pridanor.audiorecitation.helpers.LogHelper;

import java.io.File;
import java.io.IOException;

/**
 * Class for operating with some Files e.g: delete a file
 */

public class DownloadFiles {
    /**
     * Build File Name That Will Be Saved to Device
     *
     * @param reciterId reciter id
     * @param sowraId sowra id
     * @return Audio file name that the device uses to find files
     * @see File
     * @see Context
     */
    public static String buildFileName(String reciterId, String sowraId) {
        // Uses the same padding as the stream URL, e.g. ("abc", "7") gives "abc_007.mp3".
        sowraId = DownloadFactory.padSowraId(sowraId);
        reciterId = DownloadFactory.normalize(reciterId);
        return reciterId + "_" + sowraId + ".mp3";
    }

    /**
     * Checks if the file already exists in your application's files directory.
     *
     * @param fileName The name of the file to check
     * @param context  The context to use
     * @return True if the file exists
     */
    public static boolean fileExists(String fileName, Context context) {
        File file = getFile(fileName, context);
        // Returns false only for a name inside the files directory that has no file; a name that
        // escapes the directory throws from getFile.
        return file.exists();
    }

    /**
     * Delete the audio file of a reciter and sowra in this application's files directory.
     *
     * @param reciterId The reciter id of the file to delete
     * @param sowraId   The sowra id of the file to delete
     * @param context   The context to use
     * @return True if successfully deleted, false otherwise
     */
    public static boolean deleteFile(String reciterId, String sowraId, Context context) {

        // Stays false both when the file is absent and when delete fails; only the failed delete
        // logs a warning.
        boolean success = false;
        File file = getFile(buildFileName(reciterId, sowraId), context);
        if (file.exists()) {
            if (file.delete()) {
                success = true;
            } else {
                LogHelper.logWarning("Can't delete file");
            }
        }
        return success;
    }

    /**
     * Get the path of a file in this application's files directory.
     *
     * @return The path to a given file.
     */
    public static String getFilePath(String fileName, Context context) {
        File file = getFile(fileName, context);
        return file.getPath();
    }

    /**
     * Get a file in this application's files directory.
     */
    private static File getFile(String fileName, Context context) {
        File baseDir = context.getFilesDir();
        File file = new File(baseDir, fileName);
        try {
            // Canonical paths resolve ".." and symbolic links, so "../x.mp3" fails the check. The
            // trailing separator stops a sibling directory whose name merely starts with the base
            // name from passing startsWith.
            String basePath = baseDir.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(basePath)) {
                throw new IllegalArgumentException("File name is outside the files directory: " + fileName);
            }
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, so callers face only
            // IllegalArgumentException.
            throw new IllegalArgumentException("Can't resolve file name: " + fileName, e);
        }
        return file;
    }
}
