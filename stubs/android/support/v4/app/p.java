package android.support.v4.app;

import android.app.FragmentManager;

/**
 * Stub of the shrunk support library's FragmentManager: hands each call to
 * android.app.FragmentManager.
 */
public class p {
    final FragmentManager manager;

    public p(FragmentManager manager) {
        this.manager = manager;
    }

    public aa a() {
        return new aa(manager.beginTransaction());
    }

    public Fragment a(String tag) {
        return (Fragment) manager.findFragmentByTag(tag);
    }
}
