package com.teltario.flashlight.core.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept in its default preferences.
 */
public class FlashLightSettings {
    final SharedPreferences preferences;

    public FlashLightSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
