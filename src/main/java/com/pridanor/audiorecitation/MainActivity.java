/*
 * Main screen with action-bar tabs kept in step with a ViewPager. Pages 0 and 1 are reciter lists
 * filtered through one shared SearchView, and page 2 hides search. Each list tab keeps its own
 * query string: switching tabs saves the outgoing text under currentTab, then loads the incoming
 * tab's saved text. Two broadcast receivers are registered in onStart and removed in onStop. A
 * back press first clears an active search on the current list tab before default handling runs.
 */
package com.pridanor.audiorecitation;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Filter;
import android.widget.SearchView;

import com.pridanor.audiorecitation.Service.PlayerService.PlayerController;
import com.pridanor.audiorecitation.Views.Activitys.ReciterSowarActivity;
import com.pridanor.audiorecitation.Views.DownloaderManager.Activity.DownloadManagerActivity;
import com.pridanor.audiorecitation.helpers.AppSettings;
import com.pridanor.audiorecitation.helpers.DatabaseInstaller;
import com.pridanor.audiorecitation.helpers.FontLoader;
import com.pridanor.audiorecitation.models.Recitation;
import com.pridanor.audiorecitation.models.ReciterState;

public class MainActivity extends Activity implements ActionBar.TabListener,
		SearchView.OnQueryTextListener, ReciterListener {

	ViewPager viewPager;
	private MainPagerAdapter pagerAdapter;
	private MenuItem searchMenuItem, playingMenuItem;
	private SearchView searchView;
	private BroadcastReceiver languageReceiver = new RefreshReceiver(this);
	private BroadcastReceiver playerReceiver = new ReloadReceiver(this);
	/**
	 * Tab whose text the SearchView currently shows. saveQuery files the text under it, so it must
	 * still hold the outgoing tab until saveQuery has run.
	 */
	private int currentTab = 0;

	/**
	 * Saved search text for tab 0 and tab 1. An empty string means that tab has no active search,
	 * which decides whether the search item is expanded and whether back clears a search.
	 */
	private String readerQuery = "", favoritesQuery = "";


	private void unregister(BroadcastReceiver receiver) {
		unregisterReceiver(receiver);
	}

	private void register(BroadcastReceiver receiver, String action) {
		registerReceiver(receiver, new IntentFilter(action));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DatabaseInstaller.installDatabase(this);
		setContentView(R.layout.activity_main);
		FontLoader.loadFont(getApplicationContext(), "SERIF", "fonts/Roboto-Regular.ttf");
		initActionBar();
		checkLanguage();
	}

	private void initActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setTitle(AppSettings.getAppName(this));
		setupViewPager(actionBar);
	}

	private void setupViewPager(final ActionBar actionBar) {
		pagerAdapter = new MainPagerAdapter(getFragmentManager(), getApplicationContext());
		viewPager = findViewById(R.id.viewPager);
		viewPager.setAdapter(pagerAdapter);
		// A limit of 2 keeps pages up to two away from the current one alive, so none of pages 0
		// to 2 is destroyed while another is shown.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(new TabPageListener(this, actionBar));
		for (int x = 0; x < pagerAdapter.getCount(); x++) {
			actionBar.addTab(
					actionBar.newTab().setText(pagerAdapter.getPageTitle(x)).setTabListener(this));
		}
	}


	private void setSearchVisible(boolean visible) {
		if (searchView != null) {
			if (visible) {
				searchView.setVisibility(View.VISIBLE);
			} else {
				searchView.setVisibility(View.GONE);
			}
		}

		if (searchMenuItem != null) {
			searchMenuItem.setVisible(visible);
			if (!visible) {
				searchMenuItem.collapseActionView();
			}
		}

	}


	/**
	 * Does nothing until the menu exists. The order matters: saveQuery must read currentTab before
	 * it is overwritten, or the outgoing text would be stored under the new tab. restoreQuery then
	 * loads the new tab's text.
	 */
	private void switchTab(final int tab) {
		if (searchView != null) {
			saveQuery();
			currentTab = tab;
			updateSearchIcon(tab);
			restoreQuery(tab);
		}
	}

	/**
	 * Expands the search item when the tab has saved text and collapses it when the text is empty.
	 * Page 2 matches neither branch and only loses focus. searchMenuItem is non-null here because
	 * switchTab calls this only once searchView, taken from that item, exists.
	 */
	private void updateSearchIcon(int tab) {

		if (tab == 0) {
			if (!readerQuery.equals("")) {
				searchMenuItem.expandActionView();
			} else {
				searchMenuItem.collapseActionView();
			}
		} else if (tab == 1) {
			if (!favoritesQuery.equals("")) {
				searchMenuItem.expandActionView();
			} else {
				searchMenuItem.collapseActionView();
			}
		}
		searchView.clearFocus();
	}


	@Override
	public void onTabSelected(final ActionBar.Tab tab, final FragmentTransaction ft) {
		int pos = tab.getPosition();

		if (pos == 2) {
			// Collapsing the search clears its text, so the outgoing tab's text is saved first.
			switchTab(pos);
			setSearchVisible(false);
		} else {
			setSearchVisible(true);
		}
		viewPager.setCurrentItem(pos);
		// This second call runs for every tab. For page 2 it saves and restores nothing, since
		// saveQuery and restoreQuery only handle tabs 0 and 1.
		switchTab(pos);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}

	/**
	 * Only hides the keyboard. Filtering already happens on every text change in onQueryTextChange.
	 */
	@Override
	public boolean onQueryTextSubmit(String s) {
		hideKeyboard();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String s) {
		filterList(s);
		return true;
	}

	public Fragment getFragment(int pos) {
		return pagerAdapter.getCachedFragment(pos);
	}

	private void startReciterActivity(String id) {
		// The flag is true when the pager is on page 1, the tab whose search is kept in
		// favoritesQuery.
		Intent sowarIntent = ReciterSowarActivity.createIntent(id, viewPager.getCurrentItem() == 1, this);
		startActivity(sowarIntent);
	}

	private void restoreQuery(int tab) {
		if (tab == 0) {
			searchView.setQuery(readerQuery, false);
		} else if (tab == 1) {
			searchView.setQuery(favoritesQuery, false);
		}
	}

	void filterList(String s) {
		// Reads the tab from the action bar rather than from currentTab. Only tabs 0 and 1 are
		// filtered. The cached fragment's list adapter must be a ReciterAdapter, and its Filter
		// works off the main thread and publishes results later.
		int position = currentTabIndex();
		if (position == 0 || 1 == position) {
			Filter filter = ((ReciterAdapter) ((ReciterListFragment) getFragment(position)).getListAdapter()).getFilter();
			filter.filter(s);
		}
	}

	private void checkLanguage() {
		// show() does not block, so the first-launch flag is marked done as soon as the dialog
		// appears, whichever language is picked and even if none is.
		if (AppSettings.isFirstLaunch(this)) {
			showLanguageDialog();
		}
		AppSettings.markFirstLaunchDone(this);
	}

	public void refreshActionBar() {
		// Needs the options menu to exist, because playingMenuItem is set only in
		// onCreateOptionsMenu. It relabels exactly tabs 0 to 2 from the pager adapter's titles.
		final ActionBar actionBar = getActionBar();
		actionBar.setTitle(AppSettings.getAppName(this));

		playingMenuItem.setTitle(AppSettings.getPlayingTitle(this));
		actionBar.getTabAt(0).setText(pagerAdapter.getPageTitle(0));
		actionBar.getTabAt(1).setText(pagerAdapter.getPageTitle(1));
		actionBar.getTabAt(2).setText(pagerAdapter.getPageTitle(2));
	}

	/**
	 * Hides the playing item while the player service is destroyed. The item is null until the menu
	 * has been created.
	 */
	final void updateCurrentPlayingItem() {
		if (PlayerController.getInstance().isServiceDestroyed()) {
			if (playingMenuItem != null) {
				playingMenuItem.setVisible(false);
			}
		} else {
			if (playingMenuItem != null) {
				playingMenuItem.setVisible(true);
			}
		}
	}

	private void registerLanguageReceiver() {
		register(languageReceiver, "com.pridanor.audiorecitation.LanguageChanged");
	}

	private void unregisterLanguageReceiver() {
		unregister(languageReceiver);
	}

	private void registerPlayerReceiver() {
		register(playerReceiver, "com.pridanor.audiorecitation.PlayerService.onOff");
	}

	private void unregisterPlayerReceiver() {
		unregister(playerReceiver);
	}

	/**
	 * Receivers are registered in onStart and removed in onStop, so each one is live only while
	 * the activity is visible. unregisterReceiver throws for a receiver that is not registered, so
	 * the two calls must stay paired.
	 */
	private void registerReceivers() {
		registerPlayerReceiver();
		registerLanguageReceiver();
	}

	private void unregisterReceivers() {
		unregisterPlayerReceiver();
		unregisterLanguageReceiver();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);

		searchMenuItem = menu.findItem(R.id.action_search);
		searchMenuItem.setOnActionExpandListener(new MainMenuListener(this));
		playingMenuItem = menu.findItem(R.id.action_current_playing);
		// Called once playingMenuItem is assigned, so its visibility matches the player service
		// state from the start.
		updateCurrentPlayingItem();
		playingMenuItem.setOnMenuItemClickListener(new PlayerMenuListener(this));
		searchView = (SearchView) searchMenuItem.getActionView();
		if (searchView != null) {
			searchView.setIconifiedByDefault(true);
			searchView.setOnQueryTextListener(this);
			searchView.setFocusable(false);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
			case R.id.action_download_manager:
				Intent cachedIntent = new Intent(this, DownloadManagerActivity.class);
				startActivity(cachedIntent);
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerReceivers();
		updateCurrentPlayingItem();
		refreshFragments();
	}

	@Override
	protected void onStop() {
		unregisterReceivers();
		super.onStop();
	}

	private void saveQuery() {
		String query = searchView.getQuery().toString();
		// Tabs other than 0 and 1 keep nothing.
		if (currentTab == 0) {
			readerQuery = query;
		} else if (currentTab == 1) {
			favoritesQuery = query;
		}
	}

	final void clearQueries() {
		readerQuery = "";
		favoritesQuery = "";
		if (searchView != null) {
			searchView.setQuery("", false);
		}
	}

	private int currentTabIndex() {
		int position = 0;
		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			ActionBar.Tab tab = actionBar.getSelectedTab();
			if (tab != null) {
				position = tab.getPosition();
			}
		}
		return position;
	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	final void refreshFragments() {
		// Reloads the list fragments on pages 0 and 1 when the pager adapter has them cached; a
		// null fragment is skipped.
		ReciterListFragment readerFragment = (ReciterListFragment) pagerAdapter.getCachedFragment(0);
		if (readerFragment != null) {
			readerFragment.reloadAdapter();
		}
		ReciterListFragment favoritesFragment = (ReciterListFragment) pagerAdapter.getCachedFragment(1);
		if (favoritesFragment != null) {
			favoritesFragment.reloadAdapter();
		}
	}

	// Clears an active search on the current tab instead of leaving the screen
	private boolean handleBackKey() {
		boolean ret = false;
		int position = currentTabIndex();
		if (position == 0 && !readerQuery.equals("")) {
			if (searchView != null) {
				// setIconified(true) collapses the search view, and returning true consumes the
				// back press.
				ret = true;
				searchView.setIconified(ret);
				readerQuery = "";
				searchView.clearFocus();
			}
		} else if (1 == position && !favoritesQuery.equals("")) {
			if (searchView != null) {
				ret = true;
				searchView.setIconified(ret);
				favoritesQuery = "";
				searchView.clearFocus();
			}
		}
		return ret;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent) {
		if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the key release is intercepted. When a search was cleared, the event is
			// consumed, so super never handles it.
			if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
				if (handleBackKey()) {
					return true;
				}
			}
		}
		return super.dispatchKeyEvent(keyEvent);
	}

	private void showLanguageDialog() {
		new AlertDialog.Builder(this)
				.setMessage("choose Language - \u0623\u062e\u062a\u0627\u0631 \u0627\u0644\u063a\u0629")
				.setNegativeButton("English", new EnglishDialogListener(this, this))
				.setPositiveButton("\u0627\u0644\u0639\u0631\u0628\u064a\u0629", new ArabicDialogListener(this, this))
				.show();
	}

	final void reloadCurrentReciter() {
		// Runs only when a reciter is current. It reloads that reciter from the database by id and
		// stores it again with the same fromFavorites flag, so its fields come from the table for
		// the current language.
		if (ReciterState.currentReciter != null) {
			Recitation r = new ReciterInfoLoader(this).getReader(ReciterState.getCurrentReciter(this).id);
			ReciterState.setCurrentReciter(r, ReciterState.fromFavorites, this);
		}
	}

	@Override
	public void onReciterSelected(String id) {
		startReciterActivity(id);
	}
}
