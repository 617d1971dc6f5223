/*
 * Adapts a list of recitations to list rows showing name and englishName plus a favorite icon. It
 * keeps two lists: allReciters holds the full set, and visibleReciters is replaced with the
 * matches by ReciterFilter. Count, items and views all read visibleReciters. FavTouchListener
 * reads activity and favoritesOnly to choose which pages to reload.
 */
package com.pridanor.audiorecitation;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridanor.audiorecitation.models.Recitation;
import com.pridanor.audiorecitation.models.ReciterState;

import java.util.ArrayList;
import java.util.List;

public class ReciterAdapter extends ArrayAdapter implements DialogInterface.OnClickListener, Filterable {

    final MainActivity activity;
    /**
     * Set by ReciterListFragment for the favorites page. FavTouchListener checks it to choose
     * which fragments to refresh.
     */
    boolean favoritesOnly = false;
    ArrayList visibleReciters;
    ArrayList allReciters;
    private ReciterFilter filter;

    public ReciterAdapter(MainActivity activity, List reciters) {
        super(activity, R.layout.fragment_reciter_list_item, reciters);
        this.activity = activity;
        // A null list gives two empty lists. Otherwise each field gets its own copy, so replacing
        // visibleReciters leaves allReciters intact.
        if (reciters == null) {
            allReciters = new ArrayList<Recitation>();
            visibleReciters = new ArrayList<Recitation>();
        } else {
            allReciters = new ArrayList<Recitation>(reciters);
            visibleReciters = new ArrayList<Recitation>(reciters);
        }

    }

    private void bindFavIcon(View rowView, Recitation recitation) {
        ImageView iV = rowView.findViewById(R.id.favIconBtn);
        iV.setTag(recitation);
        iV.setAlpha(0.3f);
        // The icon starts at 0.3 alpha and goes to 1.0 on the first favorite with the same id.
        // These are the same values FavTouchListener sets on a tap.
        for (int i = 0; i < ReciterState.getFavorites(activity).size(); i++) {
            if (ReciterState.getFavorites(activity).get(i).id.equals(recitation.id)) {
                iV.setAlpha(1.0f);
                break;
            }
        }
        iV.setOnTouchListener(new FavTouchListener(this, recitation));
    }

    public Recitation getReciterAt(int position) {
        return (Recitation) visibleReciters.get(position);
    }

    /**
     * Replaces both lists, which drops any active filter, and refills the ArrayAdapter's own list
     * to match.
     */
    public void setReciters(List reciters) {
        allReciters = new ArrayList<Recitation>(reciters);
        visibleReciters = new ArrayList<Recitation>(reciters);
        clear();
        addAll(allReciters);
        notifyDataSetChanged();
    }

    public void setFavoritesOnly(boolean value) {
        favoritesOnly = value;
    }

    /**
     * Counts only the visible rows, so after filtering the list shows just the matches.
     */
    public int getCount() {
        return visibleReciters.size();
    }

    public Filter getFilter() {
        if (filter == null) {
            filter = new ReciterFilter(this);
        }
        return filter;
    }

    public Object getItem(int position) {
        return getReciterAt(position);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A recycled row is reused when the list offers one. Every text and the icon are rebound
        // below, so no old values carry over.
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.fragment_reciter_list_item,
                    parent, false);
        }


        Recitation r = (Recitation) visibleReciters.get(position);

        TextView textView = rowView.findViewById(R.id.firstLine);
        textView.setText(r.name);
        textView = rowView.findViewById(R.id.secondLine);
        textView.setText(r.englishName);

        bindFavIcon(rowView, r);

        return rowView;
    }

    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void onClick(DialogInterface dialogInterface, int position) {
    }
}
