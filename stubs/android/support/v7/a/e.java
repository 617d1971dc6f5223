package android.support.v7.a;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.support.v4.app.aa;

/**
 * Stub of the shrunk support library's ActionBar.Tab: hands each call to android.app.ActionBar.Tab.
 */
public class e {
    final ActionBar.Tab tab;

    e(ActionBar.Tab tab) {
        this.tab = tab;
    }

    public int a() {
        return tab.getPosition();
    }

    public e a(CharSequence text) {
        tab.setText(text);
        return this;
    }

    public e a(final f listener) {
        tab.setTabListener(new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab selected, FragmentTransaction ft) {
                listener.a(new e(selected), new aa(ft));
            }

            @Override
            public void onTabUnselected(ActionBar.Tab unselected, FragmentTransaction ft) {
                listener.b(new e(unselected), new aa(ft));
            }

            @Override
            public void onTabReselected(ActionBar.Tab reselected, FragmentTransaction ft) {
                listener.c(new e(reselected), new aa(ft));
            }
        });
        return this;
    }
}
