/*
 * Loads a font file from the app's assets and writes it by reflection into one of Typeface's
 * static fields, so later reads of that field return the asset font.
 */
package com.pridanor.audiorecitation.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public class FontLoader {

    /**
     * Puts the font in the given asset in place of Typeface's static field of the given name, e.g.
     * "SERIF". A failure is only logged, and the default font stays.
     */
    public static void loadFont(Context context, String typefaceField, String fontAsset) {
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), fontAsset);
            Field field = Typeface.class.getDeclaredField(typefaceField);
            field.setAccessible(true);
            // The target object is null because the field is static.
            field.set(null, font);
        } catch (Exception e) {
            LogHelper.logWarning("can't load font " + fontAsset + ": " + e);
        }
    }

}
