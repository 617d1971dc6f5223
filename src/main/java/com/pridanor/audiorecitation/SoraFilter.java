package com.pridanor.audiorecitation;

import android.widget.Filter;

import java.util.ArrayList;

class SoraFilter extends Filter {
	final SoraListAdapter adapter;

	SoraFilter(SoraListAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	/**
	 * Runs on a worker thread. publishResults runs on the UI thread.
	 */
	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		FilterResults filterResults = new FilterResults();
		ArrayList<String> tempList = new ArrayList<String>();
		// constraint is the text to filter against, originalIds the data set filtered from;
		// alef forms are normalised so hamza variants match
		if (constraint != null && constraint.toString().length() > 0) {
			// Case-insensitive substring match, e.g. "ab" matches "Cab".
			for (int i=0; i<adapter.originalIds.size(); i++) {
				String item = (String) adapter.originalIds.get(i);
				if (item.replace("أ", "ا").replace("إ", "ا")
						.toLowerCase().contains(
								constraint.toString().replace("أ", "ا").replace("إ", "ا").toLowerCase())) {
					tempList.add(item);
				}
			}
			filterResults.values = tempList;
			filterResults.count = tempList.size();
		}else{
			synchronized (adapter.visibleIds) {
				// Hands back originalIds itself, not a copy, so visibleIds becomes the same list.
				filterResults.values = adapter.originalIds;
				filterResults.count = adapter.originalIds.size();
			}
		}

		return filterResults;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		adapter.visibleIds = (ArrayList<String>) results.values; // has the filtered values
		adapter.notifyDataSetChanged();  // notifies the data with new filtered values
	}
}
