package com.pridanor.audiorecitation;

import android.app.ActionBar;
import android.support.v4.view.ViewPager;

/**
 * Whenever the pager settles on a new page, selects the action bar navigation tab at the same
 * index, keeping tabs and pages in step.
 */
class TabPageListener extends ViewPager.SimpleOnPageChangeListener {

    final MainActivity activity;
    final ActionBar actionBar;


    TabPageListener(MainActivity activity, ActionBar actionBar) {
        this.activity = activity;
        this.actionBar = actionBar;
    }


    @Override
    public void onPageSelected(int position) {
        actionBar.setSelectedNavigationItem(position);
    }
}
