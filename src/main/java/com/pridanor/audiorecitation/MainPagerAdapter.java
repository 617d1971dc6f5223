/*
 * Supplies the three pages of the main view pager: the full reciter list, the favorites list and
 * settings. It records each fragment as the pager instantiates it and forgets it when the page is
 * destroyed, so other code can reach a live page by position through getCachedFragment. Tab titles
 * are the AppSettings section titles, upper-cased in the default locale.
 */
package com.pridanor.audiorecitation;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.pridanor.audiorecitation.helpers.AppSettings;

import java.util.Locale;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    SparseArray fragments = new SparseArray();

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Any position past 1 gives the settings page; getCount() fixes the page count at 3.
        switch (position) {
            case 0:
                fragment = ReciterListFragment.newReciterList();
                break;
            case 1:
                fragment = ReciterListFragment.newFavoriteList();
                break;
            default:
                fragment = SettingsFragment.newInstance();
                break;
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // super.instantiateItem may return a fragment the FragmentManager already holds instead of
        // calling getItem. The cache stores whichever fragment is returned, so it always matches
        // the page actually shown.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        fragments.remove(position);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Locale l = Locale.getDefault();
        switch (position) {
            case 0:
                return AppSettings.getSection1Title(context).toUpperCase(l);
            case 1:
                return AppSettings.getSection2Title(context).toUpperCase(l);
            case 2:
                return AppSettings.getSection3Title(context).toUpperCase(l);
        }
        return null;
    }

    /**
     * Returns null for a position that has not been instantiated or has already been destroyed, so
     * callers check for null.
     */
    public Fragment getCachedFragment(int pos) {
        return (Fragment) fragments.get(pos);
    }

}
