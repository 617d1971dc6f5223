package android.support.v4.app;

import android.view.ViewGroup;

/**
 * Stub of the shrunk support library's FragmentPagerAdapter: each page is a fragment added to the
 * pager through the fragment manager, under a tag that finds it again after a restart.
 */
public abstract class v {
    private final p fragmentManager;

    public v(p fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment a(int position);

    public abstract int getCount();

    public CharSequence getPageTitle(int position) {
        return null;
    }

    public Object a(ViewGroup container, int position) {
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.a(tag);
        if (fragment == null) {
            fragment = a(position);
            fragmentManager.a().a(container.getId(), fragment, tag).b();
        }
        return fragment;
    }

    public void a(ViewGroup container, int position, Object object) {
        fragmentManager.manager.beginTransaction().remove((Fragment) object).commit();
    }
}
