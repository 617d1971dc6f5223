/*
 * Settings page of the main pager, holding a language toggle and a banner ad. The toggle starts
 * checked for any stored language other than "en" and reports changes to LanguageToggleListener,
 * which stores the language and calls reloadData. reloadData re-reads the current reciter by id
 * through ReciterInfoLoader and stores it back in ReciterState, keeping the fromFavorites flag.
 */
package com.pridanor.audiorecitation;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.pridanor.audiorecitation.models.Recitation;
import com.pridanor.audiorecitation.models.ReciterState;
import com.pridanor.audiorecitation.helpers.AppSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SettingsFragment extends Fragment {

    private boolean active = true;

    public SettingsFragment() {
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    final void reloadData() {
        // With no current reciter selected, this method does nothing.
        if (ReciterState.currentReciter != null) {
            Recitation reciter;
            reciter = new ReciterInfoLoader(getActivity())
                    .getReader(ReciterState.getCurrentReciter(getActivity()).id);
            ReciterState.setCurrentReciter(reciter, ReciterState.fromFavorites, getActivity());
        }
    }

    private void setupLanguageToggle(View v) {
        ToggleButton toggle = v.findViewById(R.id.changeLanguageToggleBtn);
        String language = AppSettings.getLanguage(getActivity());
        if (language.equals("en"))
            toggle.setChecked(false);
        else
            toggle.setChecked(true);
        toggle.setOnCheckedChangeListener(new LanguageToggleListener(this));
    }

    private void setupAdView(View v) {
        AdView mAdView = v.findViewById(R.id.adView);
        // The request is built with one test device registered and then loaded into the layout's
        // AdView.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B2CB2CF4BF17B09690F702B5FAFBA8A4")
                .build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup, Bundle bundle) {
        // The view is inflated without attaching it to the container, because the fragment manager
        // adds it.
        View v = layoutInflater.inflate(
                R.layout.fragment_telawat_settings, viewGroup, false);
        setupLanguageToggle(v);
        setupAdView(v);
        return v;
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }


}
