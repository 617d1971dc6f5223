package com.pridanor.audiorecitation.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pridanor.audiorecitation.R;
import com.pridanor.audiorecitation.SoraListAdapter;
import com.pridanor.audiorecitation.models.ReciterState;

// App settings like the current language (changes for Arabic\English etc)
public class AppSettings {
	/**
	 * Cached by the first getPreferences call and reused for the rest of the process.
	 */
	private static SharedPreferences prefs = null;

	private static Intent bulidLangIntent(String language) {
		Intent i = new Intent("com.pridanor.audiorecitation.LanguageChanged");
		i.putExtra("language", language);
		return i;
	}

	/**
	 * The "Language" and "isAppOpeningForFirstTime" keys live in this file.
	 */
	public static SharedPreferences getPreferences(Context ctx){
		if(prefs == null){
			prefs = ctx.getSharedPreferences("TelawatPreference", Context.MODE_PRIVATE);
		}
		return prefs;
	}

	// Broadcast intent to notify
	// the app that the user
	// prefence is changed
	private static void broadcastIntent(Context res, Intent i) {
		res.sendBroadcast(i);
	}

	// Set the app language and save it to disk
	public static void setLanguage(String language, Context app) {
			// Acts only on a real change, so setting the current language again sends no broadcast
			// and keeps the cached names.
			if (!getLanguage(app).equals(language)) {
				// Saved before broadcasting, so receivers that call getLanguage already see the
				// new value.
				saveLanguage(language, app);

				// Notify the app of the new language
				broadcastIntent(app, bulidLangIntent(language));
				// Reset the list view adapter so
				// it get the new language names
				SoraListAdapter.clearCache();
			}
	}

	/**
	 * The names are cached in ReciterState without their language, so pass forceRefresh after a
	 * language change or the old names come back.
	 */
	public static String[] getSowarNames(Context ctx, boolean forceRefresh) {
		// refresh the names array to reload the array in the next
		// line, which will be a must if the user has changed the app
		// language from English to Arabic and vise versa

		if (forceRefresh) {
			ReciterState.sowarNames = null;
		}

		if (ReciterState.sowarNames != null) {
			// Use the already loaded array
			return ReciterState.sowarNames;
		}

		// Load sowar names from the string array files depending on the
		// current language
		int sowarArrayId = R.array.sowar_en;

		// Any language other than "ar" loads the English array.
		if (getLanguage(ctx).equals("ar")) {
			sowarArrayId = R.array.sowar_ar;
		}

		if (ReciterState.sowarNames == null) {
			ReciterState.sowarNames = ctx.getResources().getStringArray(
					sowarArrayId);
		}
		return ReciterState.sowarNames;
	}

	public static void markFirstLaunchDone(Context c) {
		SharedPreferences.Editor e = getPreferences(c).edit();
		e.putBoolean("isAppOpeningForFirstTime", false);
		e.apply();
	}

	private static void saveLanguage(String language, Context ctx) {
		SharedPreferences.Editor e = getPreferences(ctx).edit();
		e.putString("Language", language);
		e.apply();
	}

	/**
	 * Stays true until markFirstLaunchDone stores false.
	 */
	public static Boolean isFirstLaunch(Context ctx) {
		SharedPreferences p = getPreferences(ctx);
		return p.getBoolean("isAppOpeningForFirstTime",true);
	}

	public static String getLanguage(Context ctx) {
		SharedPreferences p = getPreferences(ctx);
		// Defaults to "en" when no language has been saved.
		return p.getString("Language", "en");
	}

	/**
	 * The getters below follow the same rule: "ar" picks the _ar string, anything else the default
	 * one.
	 */
	public static String getAppName(Context ctx) {
		if (getLanguage(ctx).equals("ar")) {
			return ctx.getResources().getString(R.string.app_name_ar);
		}

		return ctx.getResources().getString(R.string.app_name);
	}

	public static String getSection1Title(Context ctx) {
		if (getLanguage(ctx).equals("ar")) {
			return ctx.getResources().getString(R.string.title_section1_ar);
		}

		return ctx.getResources().getString(R.string.title_section1);
	}

	public static String getSection2Title(Context ctx) {
		if (getLanguage(ctx).equals("ar")) {
			return ctx.getResources().getString(R.string.title_section2_ar);
		}

		return ctx.getResources().getString(R.string.title_section2);
	}

	public static String getSection3Title(Context ctx) {
		if (getLanguage(ctx).equals("ar")) {
			return ctx.getResources().getString(R.string.title_section3_ar);
		}

		return ctx.getResources().getString(R.string.title_section3);
	}

	public static String getPlayingTitle(Context ctx) {
		if (getLanguage(ctx).equals("ar")) {
			return ctx.getResources().getString(R.string.action_current_playing_ar);
		}

		return ctx.getResources().getString(R.string.action_current_playing);
	}
}
