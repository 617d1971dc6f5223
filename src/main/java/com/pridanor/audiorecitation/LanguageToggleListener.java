/*
 * Applies the settings toggle: checked stores Arabic and unchecked stores English through
 * AppSettings, using the fragment's activity. The fragment's reloadData then re-reads the current
 * reciter.
 */
package com.pridanor.audiorecitation;

import android.widget.CompoundButton;

import com.pridanor.audiorecitation.helpers.AppSettings;

class LanguageToggleListener implements CompoundButton.OnCheckedChangeListener {

    final SettingsFragment fragment;

    LanguageToggleListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

        if (b) {
            AppSettings.setLanguage("ar", fragment.getActivity());
        } else {
            AppSettings.setLanguage("en", fragment.getActivity());
        }

        fragment.reloadData();
    }

}
