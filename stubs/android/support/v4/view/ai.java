package android.support.v4.view;

import android.view.MenuItem;

/**
 * Stub of the shrunk support library's MenuItemCompat.OnActionExpandListener.
 */
public interface ai {
    boolean a(MenuItem item);

    boolean b(MenuItem item);
}
