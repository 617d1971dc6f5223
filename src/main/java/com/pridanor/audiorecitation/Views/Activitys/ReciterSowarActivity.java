/*
 * Lists the suras of one reciter in a SowarListFragment, titles the action bar with the reciter's
 * two names, and opens PlayerActivity when a sura is picked. The reciter id and favorites flag
 * come from an intent built by createIntent. Without them, the current reciter in ReciterState is
 * used. onCreate reads the extras and adds the fragment once, onStart sets the title on every
 * start, and onRestart refreshes the existing fragment's list.
 */
package com.pridanor.audiorecitation.Views.Activitys;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pridanor.audiorecitation.R;
import com.pridanor.audiorecitation.ReciterInfoLoader;
import com.pridanor.audiorecitation.SowarListFragment;
import com.pridanor.audiorecitation.SowraClickListener2;
import com.pridanor.audiorecitation.models.Recitation;
import com.pridanor.audiorecitation.models.ReciterState;

public class ReciterSowarActivity extends Activity implements
        SowraClickListener2 {
    /**
     * An empty string means no reciter was passed; loadReciterInfo or showSowarList then takes the
     * id from ReciterState.
     */
    private String reciterId = "";
    private boolean favList = false;

    @Override
    protected void onStart() {
        super.onStart();
        loadReciterInfo();
    }

    public static Intent createIntent(String reciterId, boolean favList,
                                      Context context) {
        Intent intent = new Intent(context, ReciterSowarActivity.class);
        // This action must match the check in onCreate, which reads the extras only when the
        // action is equal.
        intent.setAction("com.pridanor.audiorecitation.showReciter'ssowar");
        intent.putExtra("reciterId", reciterId);
        intent.putExtra("isFavList", favList);
        return intent;
    }

    private void setActionBarTitle(String title, String subTitle) {
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setSubtitle(subTitle);
    }

    @Override
    public void onSowraClick(String sowarId, Recitation currentReciterParam,
                             boolean fromFavorites) {
        // The picked reciter becomes current before the player opens, because PlayerActivity reads
        // the reciter names from ReciterState.
        ReciterState.setCurrentReciter(currentReciterParam,
                fromFavorites, this);
        Intent intent = new Intent(this, PlayerActivity.class);
        // PlayerActivity.onCreate starts playback only for this action, and it reads the sura from
        // the soraId extra.
        intent.setAction("com.pridanor.audiorecitation.newPlayer");
        intent.putExtra("soraId", sowarId);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reciter_sowar);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if ("com.pridanor.audiorecitation.showReciter'ssowar".equals(getIntent().getAction())) {
                reciterId = extras.getString("reciterId");
                favList = extras.getBoolean("isFavList");
            }
        }

        // On recreation the fragment manager restores the fragment, so none is added here.
        if (savedInstanceState != null) {
            // On recreation the fallback to ReciterState happens in loadReciterInfo from onStart,
            // since showSowarList does not run.
            return;
        }

        showSowarList();
    }

    private FragmentManager getFragments() {
        return getFragmentManager();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SowarListFragment fragment = (SowarListFragment) getFragments()
                .findFragmentByTag(fragmentTag);
        // The fragment is looked up by the tag used in showSowarList. Its list is refreshed each
        // time the screen comes back, for example from the player.
        fragment.refreshAdapter();
    }

    private void loadReciterInfo() {
        // Same fallback as in showSowarList; whichever runs first fills reciterId and favList.
        if (reciterId.equals("")) {
            reciterId = ReciterState.getCurrentReciter(this).id;
            favList = ReciterState.fromFavorites;
        }
        Recitation reader = new ReciterInfoLoader(this)
                .getReader(reciterId);
        setActionBarTitle(reader.name, reader.englishName);

    }

    private void showSowarList() {
        if (reciterId.equals("")) {
            reciterId = ReciterState.getCurrentReciter(this).id;
            favList = ReciterState.fromFavorites;
        }
        getFragments()
                .beginTransaction()
                .add(R.id.container,
                        SowarListFragment.newInstance(reciterId, favList),
                        fragmentTag).commit();
    }

    /**
     * One tag shared by the add in showSowarList and the lookup in onRestart.
     */
    private final String fragmentTag = "reciterSowarTag";
}
