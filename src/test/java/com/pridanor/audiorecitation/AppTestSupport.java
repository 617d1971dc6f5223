package com.pridanor.audiorecitation;

import com.pridanor.audiorecitation.Service.Downloader.DownloaderService;
import com.pridanor.audiorecitation.Service.PlayerService.PlayerController;
import com.pridanor.audiorecitation.Service.PlayerService.PlayerService;
import com.pridanor.audiorecitation.Service.PlayerService.prefs.LastSowraPrefs;
import com.pridanor.audiorecitation.helpers.AppSettings;
import com.pridanor.audiorecitation.models.ReciterState;
import com.pridanor.audiorecitation.models.preferences.ReciterPreferences;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The app keeps its state in statics, which outlive one test in Robolectric's sandbox: each test
 * starts from a fresh process's state.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    public static void resetProcessState() {
        setStatic(AppSettings.class, "prefs", null);
        setStatic(ReciterPreferences.class, "prefs", null);
        setStatic(LastSowraPrefs.class, "preferences", null);
        setStatic(ReciterState.class, "currentReciter", null);
        setStatic(ReciterState.class, "sowarNames", null);
        setStatic(ReciterState.class, "favorites", null);
        setStatic(ReciterState.class, "reciters", null);
        setStatic(ReciterState.class, "fromFavorites", false);
        setStatic(ReciterState.class, "statusFlag", false);
        setStatic(PlayerController.class, "instance", null);
        setStatic(DownloaderService.class, "downloadThread", null);
        setStatic(DownloaderService.class, "pendingDownloads", new ArrayList<>());
        setStatic(PlayerService.class, "mediaPlayer", null);
        setStatic(PlayerService.class, "paused", false);
        setStatic(PlayerService.class, "isForeground", false);
        setStatic(PlayerService.class, "destroyed", true);
    }

    public static void setStatic(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
