package android.support.v4.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * Stub of the shrunk support library's NotificationManagerCompat: hands each call to
 * android.app.NotificationManager.
 */
public class bv {
    private final NotificationManager manager;

    private bv(NotificationManager manager) {
        this.manager = manager;
    }

    public static bv a(Context context) {
        return new bv((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    public void a(int id, Notification notification) {
        manager.notify(id, notification);
    }
}
