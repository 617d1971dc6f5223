/*
 * Writes warning messages to the Android log under the fixed tag "LogHelper".
 */
package com.pridanor.audiorecitation.helpers;

import android.util.Log;

public class LogHelper {

    public static void logWarning(String message) {
        Log.w("LogHelper", message);
    }

}
