/*
 * Toggles one sora in a reader's favorites. It uses the tapped view's tag for the ids and its
 * alpha as the on/off state: 1.0 for favorite and 0.3 for not. After a change it refreshes the
 * adapter's sowraIds and, on the favorites list, its shown ids.
 */
package com.pridanor.audiorecitation;

import android.view.View;

import com.pridanor.audiorecitation.models.Recitation;
import com.pridanor.audiorecitation.models.Reciter;
import com.pridanor.audiorecitation.models.ReciterState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class SowraClickListener implements View.OnClickListener {

	final SoraListAdapter adapter;
	final int position;

	SowraClickListener(SoraListAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (adapter.actionMode != null) {
			if (adapter.isSelected(position)) {
				adapter.deselect(position);
			} else {
				adapter.select(position);
			}
		} else {
			// tag holds "<readerId>##<soraId>"
			String[] idParts = v.getTag().toString().split("##");
			String readerId = idParts[0];
			String soraId = idParts[1];
			ReciterInfoLoader dataBaseHandler = new ReciterInfoLoader(adapter.context);
			Reciter fav = dataBaseHandler.getFavorite(readerId);
			// With no favorites row yet, a new row is inserted holding just this sora.
			if (fav == null) {
				dataBaseHandler.addFavorite(new Reciter(soraId, readerId));
				v.setAlpha(1.0F);
			} else {
				float currentAlpha = v.getAlpha();
				Recitation reader = dataBaseHandler.getReader(readerId);
				// getFavorite puts the sorted sora list in soraIds.
				reader.setSowar(fav.soraIds);
				// This is an exact float match, so any alpha other than 0.3 is taken as favorite
				// and leads to removal.
				if (currentAlpha == 0.3F) {
					dataBaseHandler.addSora(reader, soraId);
					v.setAlpha(1.0F);
				} else {
					dataBaseHandler.removeSora(reader, soraId);
					v.setAlpha(0.3F);
				}
				ReciterState.reselectCurrent(adapter.context);
				// An empty list means the last sora was removed and the row was deleted.
				if (reader.getSowar().equals("")) {
					adapter.sowraIds = null;
				} else {
					adapter.sowraIds = reader.getSowar().split(",");
				}
				if (adapter.favList) {
					if (adapter.sowraIds == null) {
						adapter.originalIds = new ArrayList<>();
						adapter.visibleIds = new ArrayList<>();
					} else {
						List<String> result = Arrays.asList(adapter.sowraIds);
						adapter.originalIds = new ArrayList<>(result);
						adapter.visibleIds = new ArrayList<>(result);
					}
					adapter.notifyDataSetChanged();
				}
			}
			// Finally reloads sowraIds for the adapter's own reciter from the database, using an
			// empty array when it has no favorites row.
			Reciter reciter = dataBaseHandler.getFavorite(adapter.reciterId);
			if (reciter != null) {
				adapter.sowraIds = reciter.soraIds.split(",");
			} else {
				adapter.sowraIds = new String[0];
			}
		}
	}
}
