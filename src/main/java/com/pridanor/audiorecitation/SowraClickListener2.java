/*
 * Callback taking a sowra id string, the reciter's Recitation and the favourites flag.
 */
package com.pridanor.audiorecitation;

import com.pridanor.audiorecitation.models.Recitation;

public interface SowraClickListener2 {
    void onSowraClick(String id, Recitation reciterNode, boolean favList);
}
