/*
 * Shows toasts with the long duration; showToast and showMessage do the same thing, and the
 * no-network helper passes a fixed English text.
 */
package com.pridanor.audiorecitation.helpers;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void showNoNetworkToast(Context context) {
        showToast(context, "no network available");
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(Context c, String msg) {
        Toast.makeText(c, msg, Toast.LENGTH_LONG).show();
    }

}
