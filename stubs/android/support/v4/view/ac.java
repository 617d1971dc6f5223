package android.support.v4.view;

import android.view.MenuItem;
import android.view.View;

/**
 * Stub of the shrunk support library's MenuItemCompat: hands each call to android.view.MenuItem.
 */
public class ac {

    public static View a(MenuItem item) {
        return item.getActionView();
    }

    public static MenuItem a(MenuItem item, final ai listener) {
        return item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem expanded) {
                return listener.a(expanded);
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem collapsed) {
                return listener.b(collapsed);
            }
        });
    }

    public static boolean b(MenuItem item) {
        return item.expandActionView();
    }

    public static boolean c(MenuItem item) {
        return item.collapseActionView();
    }
}
