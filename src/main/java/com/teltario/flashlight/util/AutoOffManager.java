package com.teltario.flashlight.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the auto-off choices from the app's default preferences.
 */
public class AutoOffManager {
    public static final String KEY_IGNORE_SCREEN_ON = "key_ignore_screen_on";

    /**
     * Whether a screen-on should leave the light on; false when never written.
     */
    public static boolean isScreenOnIgnored(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_IGNORE_SCREEN_ON, false);
    }
}
