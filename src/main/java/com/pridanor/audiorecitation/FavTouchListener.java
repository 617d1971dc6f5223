/*
 * Toggles a reciter's favorite status when the favorite icon in a reciter row is released. The
 * row's recitation comes from the view tag and is looked up in the favorites store through
 * ReciterInfoLoader, then added or removed. The icon's alpha shows the result: 1.0 for a favorite,
 * 0.3 otherwise. Afterwards the pager's list fragments are reloaded so both pages match.
 */
package com.pridanor.audiorecitation;

import android.view.MotionEvent;
import android.view.View;

import com.pridanor.audiorecitation.models.Reciter;
import com.pridanor.audiorecitation.models.Recitation;
import com.pridanor.audiorecitation.models.ReciterState;

class FavTouchListener implements View.OnTouchListener {

    final ReciterAdapter adapter;
    final Recitation reciter;


    FavTouchListener(ReciterAdapter adapter, Recitation reciter) {
        this.adapter = adapter;
        this.reciter = reciter;
    }

    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only the release does anything. Every other action returns true, which consumes the
        // gesture so the later ACTION_UP reaches this listener.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            Recitation tag = (Recitation) view.getTag();
            ReciterInfoLoader loader = new ReciterInfoLoader(adapter.activity);
            Reciter fav = loader.getFavorite(tag.id);
            if (fav == null) {
                loader.addFavorite(new Reciter(tag.getSowar(), tag.id));
                view.setAlpha(1.0f);
                ReciterListFragment frag = (ReciterListFragment)
                        adapter.activity.getFragment(1);
                if (frag != null) {
                    frag.reloadAdapter();
                }
            } else {
                // When ReciterAdapter binds this listener, the view tag and reciter are the same
                // recitation, so this removes the entry found above.
                loader.removeFavorite(reciter.id);
                view.setAlpha(0.3f);
                ReciterState.reselectCurrent(adapter.activity);
                // On the favorites page the tapped row must disappear, so that page gets the new
                // favorites. The full list on page 0 is reloaded so its icon is rebound.
                if (adapter.favoritesOnly) {
                    ReciterListFragment frag = (ReciterListFragment)
                            adapter.activity.getFragment(0);
                    if (frag != null) {
                        frag.reloadAdapter();
                    }
                    frag = (ReciterListFragment)
                            adapter.activity.getFragment(1);
                    if (frag != null) {
                        frag.setReciters(ReciterState.getFavorites(adapter.activity));
                    }
                } else {
                    ReciterListFragment frag = (ReciterListFragment)
                            adapter.activity.getFragment(1);
                    if (frag != null) {
                        frag.reloadAdapter();
                    }
                }
            }
            return false;
        }
        return true;
    }

}
