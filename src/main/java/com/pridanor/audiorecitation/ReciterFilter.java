/*
 * Filters a ReciterAdapter by search text. performFiltering collects matches from allReciters, and
 * publishResults puts them into visibleReciters and notifies the adapter, so the full list stays
 * intact.
 */
package com.pridanor.audiorecitation;

import android.widget.Filter;

import com.pridanor.audiorecitation.models.Recitation;

import java.util.ArrayList;

class ReciterFilter extends Filter {

    final ReciterAdapter adapter;


    ReciterFilter(ReciterAdapter adapter) {
        this.adapter = adapter;
    }

    protected Filter.FilterResults performFiltering(CharSequence constraint) {
        FilterResults filterResults = new FilterResults();
        ArrayList<Recitation> tempList = new ArrayList<Recitation>();
        //constraint is the result from text you want to filter against.
        if (constraint != null && constraint.toString().length() > 0) {

            for (int i = 0; i < adapter.allReciters.size(); i++) {
                Recitation recitation = (Recitation) adapter.allReciters.get(i);
                String query = constraint.toString();
                // Matching is a case-insensitive substring test over name and englishName joined
                // by a space. The alef forms with hamza above and below become bare alef in both
                // the text and the query, so either spelling matches.
                String recitationSearchText = recitation.name + " " + recitation.englishName;
                recitationSearchText = recitationSearchText
                                .replace("أ", "ا")
                                .replace("إ", "ا")
                        .toLowerCase();
                query = query.replace("أ","ا").replace("إ","ا");
                if (recitationSearchText.contains(query
                        .toLowerCase())) {
                    tempList.add(recitation);
                }
            }

            filterResults.values = tempList;
            filterResults.count = tempList.size();

        } else {


            synchronized (adapter.visibleReciters) {
                // An empty or null query passes allReciters itself, not a copy. After publishing,
                // both adapter fields refer to the same list.
                filterResults.values = adapter.allReciters;
                filterResults.count = adapter.allReciters.size();
            }


        }

        return filterResults;
    }

    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint,
                                  Filter.FilterResults results) {
        adapter.visibleReciters = (ArrayList<Recitation>) results.values; // has
        // the
        // filtered
        // values
        adapter.notifyDataSetChanged(); // notifies the data with new filtered
        // values
    }
}
