/*
 * Decides which sowra to play next or before the current one, and sends playback commands to
 * PlayerService as intents started through the Context. Stepping reads the full reciter list, the
 * favorites and the current reciter from ReciterState, and the static flag fromFavorites picks
 * whether only favorites or every reciter is walked. The current sowra id lives in a field of the
 * one shared instance and is also written to LastSowraPrefs, so getCurrentSowraId can reload it
 * when the field is empty. playSowra saves the id, broadcasts PlayerDataChanged and then starts
 * the play intent. The status queries read static PlayerService members, and the protected helpers
 * broadcast seek, state, error and loading updates.
 */
package com.pridanor.audiorecitation.Service.PlayerService;

import static com.pridanor.audiorecitation.models.ReciterState.fromFavorites;
import static com.pridanor.audiorecitation.models.ReciterState.getCurrentReciter;
import static com.pridanor.audiorecitation.models.ReciterState.getFavorites;
import static com.pridanor.audiorecitation.models.ReciterState.getReciters;
import static com.pridanor.audiorecitation.models.ReciterState.setCurrentReciter;

import android.content.Context;
import android.content.Intent;

import com.pridanor.audiorecitation.Service.PlayerService.prefs.LastSowraPrefs;
import com.pridanor.audiorecitation.models.Recitation;

public class PlayerController {
    private static PlayerController instance = null;
    /**
     * The empty string means the id is not yet known. getCurrentSowraId then loads it from
     * LastSowraPrefs. saveCurrentSowraId and syncCurrentSowraId overwrite it.
     */
    private String currentSowraId = "";

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private PlayerController() {
    }

    public static PlayerController getInstance() {
        if (instance == null) {   //if there is no instance available... create new one
            PlayerController.instance = new PlayerController();
        }
        return instance;
    }

    /**
     * True when the current sowra id equals the reciter's getLastSowra value. This triggers the
     * move to another reciter.
     */
    private boolean isLastSowra(Context context, Recitation currentReciter) {
        String currentSowraId = getCurrentSowraId(context);
        String lastSowra = currentReciter.getLastSowra();
        return currentSowraId.equals(lastSowra);
    }

    /**
     * Counterpart of isLastSowra for the backward steps: true means stepping back must leave this
     * reciter.
     */
    private boolean isFirstSowra(Context context, Recitation currentReciter) {
        String currentSowraId = getCurrentSowraId(context);
        String firstSowraId = currentReciter.getFirstSowra();
        return currentSowraId.equals(firstSowraId);
    }

    /**
     * Writes the prefs as well as the field, so getCurrentSowraId can fall back to the stored
     * value whenever the field is empty.
     */
    private void saveCurrentSowraId(Context context, String sowraId){
        LastSowraPrefs.setLastSowraId(context, sowraId);
        currentSowraId = sowraId;
    }

    /**
     * The intent carries no extras, so receivers must read the new state themselves, for example
     * through getCurrentSowraId or ReciterState.
     */
    private void broadcastPlayerDataChanged(Context context) {
        context.sendBroadcast(new Intent("com.pridanor.audiorecitation.PlayerDataChanged"));
    }

    /**
     * Steps forward among favorites. With no current reciter, or one with an empty sowar list, it
     * falls back to the first reciter of the full list and plays its first sowra. At the reciter's
     * last sowra it switches favorites and plays the new reciter's first sowra. Otherwise it plays
     * the list entry after the current id. Example: list [a,b,c] with current b gives index 1 and
     * plays c; an id not in the list gives -1 + 1 = 0 and plays a.
     */
    private void playNextFavorite(Context context){
        Recitation currentReciter = getCurrentReciter(context);
        if(currentReciter == null || currentReciter.getSowarList().size() <= 0){
            setCurrentReciter(getReciters(context).get(0), false, context);
            playSowra(context, getReciters(context).get(0).getFirstSowra());
        }else{
            if(isLastSowra(context, currentReciter)){
                // past the last sowra: move to the next favorite, wrapping around to the first
                if(getLastFavorite(context).id.equals(currentReciter.id)){
                    // Favorite paths pass true to setCurrentReciter, while the fallback and entry
                    // paths pass false.
                    setCurrentReciter(getFavorites(context).get(0), true, context);
                }else{
                    // getCurrentFavoriteIndex gives -1 when the current reciter is not a favorite,
                    // so -1 + 1 = 0 picks the first favorite.
                    setCurrentReciter(getFavorites(context).get(getCurrentFavoriteIndex(context) + 1), true, context);
                }
                // Re-read from ReciterState because the local currentReciter still refers to the
                // reciter just left.
                playSowra(context, getCurrentReciter(context).getFirstSowra());
            }else{
                int currentSowraIndex = getCurrentReciter(context).getSowarList().indexOf(getCurrentSowraId(context));
                playSowra(context, getCurrentReciter(context).getSowarList().get(currentSowraIndex + 1));
            }
        }
    }

    /**
     * Mirror of playNextFavorite going backwards. After moving to another favorite it starts that
     * reciter at its last sowra.
     */
    private void playPreviousFavorite(Context context){
        Recitation currentReciter = getCurrentReciter(context);
        if(currentReciter == null || currentReciter.getSowarList().size() <= 0){
            setCurrentReciter(getReciters(context).get(0), false, context);
            playSowra(context, getReciters(context).get(0).getFirstSowra());
        }else{
            if(isFirstSowra(context, currentReciter)){
                // before the first sowra: move to the previous favorite, wrapping around to the last
                if(getFirstFavorite(context).id.equals(currentReciter.id)){
                    setCurrentReciter(getLastFavorite(context), true, context);
                }else{
                    setCurrentReciter(getFavorites(context).get(getCurrentFavoriteIndex(context) - 1), true, context);
                }
                playSowra(context, getCurrentReciter(context).getLastSowra());
            }else{
                // An id not in the list gives -1, and that plays the reciter's first entry.
                int currentSowraIndex = getCurrentReciter(context).getSowarList().indexOf(getCurrentSowraId(context));
                playSowra(context, getCurrentReciter(context).getSowarList().get(Math.max(currentSowraIndex - 1, 0)));
            }
        }
    }

    private Recitation getLastFavorite(Context context){
        return getFavorites(context).get(getLastFavoriteIndex(context));
    }

    /**
     * Expects at least one favorite; with none this is -1.
     */
    private int getLastFavoriteIndex(Context context){
        return getFavorites(context).size() - 1;
    }

    /**
     * Linear scan that matches by id rather than by object, so an equal reciter held as a
     * different object still matches. Returns -1 when the current reciter is not a favorite.
     */
    private int getCurrentFavoriteIndex(Context context){
        for(int i = 0 ; i < getFavorites(context).size() ; i++){
            if(getFavorites(context).get(i).id.equals(getCurrentReciter(context).id)){
                return i;
            }
        }
        return -1;
    }

    private Recitation getFirstFavorite(Context context){
        return getFavorites(context).get(0);
    }

    /**
     * Same stepping as playNextFavorite, but across every reciter from getReciters instead of
     * favorites only. After the last reciter it wraps to index 0.
     */
    private void playNextEntry(Context context){
        // Same fallback as the favorite path for a missing reciter or an empty sowar list.
        Recitation currentReciter = getCurrentReciter(context);
        if(currentReciter == null || currentReciter.getSowarList().size() <= 0){
            setCurrentReciter(getReciters(context).get(0), false, context);
            playSowra(context, getReciters(context).get(0).getFirstSowra());
        }else{
            if(isLastSowra(context, currentReciter)){
                // The wrap test compares ids with the last reciter in getReciters, so leaving the
                // final reciter restarts at index 0.
                if(getLastEntry(context).id.equals(currentReciter.id)){
                    setCurrentReciter(getReciters(context).get(0), false, context);
                }else{
                    setCurrentReciter(getReciters(context).get(getCurrentEntryIndex(context) + 1), false, context);
                }
                playSowra(context, getCurrentReciter(context).getFirstSowra());
            }else{
                int currentSowraIndex = getCurrentReciter(context).getSowarList().indexOf(getCurrentSowraId(context));
                playSowra(context, getCurrentReciter(context).getSowarList().get(currentSowraIndex + 1));
            }
        }
    }

    /**
     * Backward counterpart of playNextEntry. Leaving the first sowra moves to the previous
     * reciter, or from the first reciter wraps to the last, and starts that reciter at its last
     * sowra.
     */
    private void playPreviousEntry(Context context){
        Recitation currentReciter = getCurrentReciter(context);
        if(currentReciter == null || currentReciter.getSowarList().size() <= 0){
            setCurrentReciter(getReciters(context).get(0), false, context);
            playSowra(context, getReciters(context).get(0).getFirstSowra());
        }else{
            if(isFirstSowra(context, currentReciter)){
                if(getFirstEntry(context).id.equals(currentReciter.id)){
                    setCurrentReciter(getLastEntry(context), false, context);
                }else{
                    setCurrentReciter(getReciters(context).get(getCurrentEntryIndex(context) - 1), false, context);
                }
                playSowra(context, getCurrentReciter(context).getLastSowra());
            }else{
                // An id not in the list gives -1, and that plays the reciter's first entry.
                int currentSowraIndex = getCurrentReciter(context).getSowarList().indexOf(getCurrentSowraId(context));
                playSowra(context, getCurrentReciter(context).getSowarList().get(Math.max(currentSowraIndex - 1, 0)));
            }
        }
    }

    private Recitation getLastEntry(Context context){
        return getReciters(context).get(getLastEntryIndex(context));
    }

    private int getLastEntryIndex(Context context){
        return getReciters(context).size() - 1;
    }

    private Recitation getFirstEntry(Context context){
        return getReciters(context).get(0);
    }

    /**
     * Same id-based scan as getCurrentFavoriteIndex, over the full list. Returns -1 when there is
     * no match.
     */
    private int getCurrentEntryIndex(Context context){
        for(int i = 0 ; i < getReciters(context).size() ; i++){
            if(getReciters(context).get(i).id.equals(getCurrentReciter(context).id)){
                return i;
            }
        }
        return -1;
    }

    /**
     * isFirstSowra, isLastSowra and every stepping method read through here, so the prefs fallback
     * applies to them too.
     */
    public String getCurrentSowraId(Context context){
        //empty means nothing has been played in this session yet, so take the last saved sowra id
        if(currentSowraId.equals("")){
            currentSowraId = LastSowraPrefs.getLastSowraId(context);
        }
        return currentSowraId;
    }

    /**
     * These commands only start PlayerService with an action intent; the service carries them out.
     */
    public void resumePlayback(Context context) {
        context.startService(PlayerIntents.resumeIntent(context));
    }

    public void pausePlayback(Context context) {
         context.startService(PlayerIntents.pauseIntent(context));
    }

    public void stopPlayback(Context context) {
        context.startService(PlayerIntents.stopIntent(context));
    }

    public void seekTo(Context context, int newSeek){
         context.startService(PlayerIntents.seekIntent(context, newSeek));
    }

    /**
     * Receivers read the int extras "seekMax" and "seekProgress".
     */
    protected void broadcastSeekBar(Context context, int max, int current) {
        Intent intent = new Intent("com.pridanor.audiorecitation.playerSeekBar");
        intent.putExtra("seekMax", max);
        intent.putExtra("seekProgress", current);
        context.sendBroadcast(intent);
    }

    /**
     * The extra key contains a space, so receivers must use exactly "player states".
     */
    protected void broadcastPlayerStates(Context context, String states) {
        Intent intent = new Intent("com.pridanor.audiorecitation.playerStates");
        intent.putExtra("player states", states);
        context.sendBroadcast(intent);
    }

    protected void broadcastPlayerError(Context context, String title, String message) {
        Intent intent = new Intent("com.pridanor.audiorecitation.playerError");
        intent.putExtra("error message", message);
        intent.putExtra("error title", title);
        context.sendBroadcast(intent);
    }

    protected void broadcastLoading(Context context, boolean isLoading) {
        Intent intent = new Intent("com.pridanor.audiorecitation.playerLoading");
        intent.putExtra("isLoading", isLoading);
        context.sendBroadcast(intent);
    }

    /**
     * These members call static PlayerService methods directly instead of sending intents, so they
     * act on or report the service state at the moment of the call.
     */
    public void setLooping(Boolean looping) {
        PlayerService.setLooping(looping);
    }

    public boolean isPlaying(){
        return PlayerService.isPlaying();
    }

    public boolean isPaused(){
        return PlayerService.isPaused();
    }

    public boolean isPreparing(){
        return PlayerService.isPreparing();
    }

    public boolean isServiceDestroyed(){
        return PlayerService.isDestroyed();
    }

    public int getSeekProgress(){
        return PlayerService.getCurrentPosition();
    }

    public int getSeekMax(){
        return PlayerService.getDuration();
    }

    /**
     * Sets only the field to the current reciter's first sowra. LastSowraPrefs is not written and
     * nothing is broadcast, so the stored id may still hold an earlier sowra.
     */
    public void syncCurrentSowraId(Context context){
        currentSowraId = getCurrentReciter(context).getFirstSowra();
    }

    protected void playNext(Context context){
        // in favorites mode only the favorite reciters are stepped through
        if(fromFavorites){
            playNextFavorite(context);
        }else{
            playNextEntry(context);
        }
    }

    /**
     * An empty id is ignored. The id is saved before the broadcast so listeners that read
     * getCurrentSowraId already see the new sowra. The reciter's host name is sent with it.
     */
    public void playSowra(Context context, String sowraId) {
        if(!sowraId.equals("")){
            saveCurrentSowraId(context, sowraId);
            broadcastPlayerDataChanged(context);
            // Read after saving, so the intent carries the reciter the caller set before calling
            // playSowra.
            Recitation currentReciter = getCurrentReciter(context);
            context.startService(PlayerIntents.playIntent(context, sowraId, currentReciter.id, currentReciter.hostName));
        }
    }

    /**
     * Public entry for stepping forward. skipToPrevious picks the backward method itself using the
     * same fromFavorites flag.
     */
    public void skipToNext(Context context) {
        playNext(context);
    }

    public void skipToPrevious(Context context) {
        if(fromFavorites){
            playPreviousFavorite(context);
        }else{
            playPreviousEntry(context);
        }
    }
}
