package com.teltario.flashlight.util;

import android.util.Log;

import com.teltario.flashlight.BuildConfig;

/**
 * Log helpers that join their parts into one message. Debug lines are written only in debug builds.
 */
public class Logger {

    public static void info(String tag, Object... parts) {
        Log.i(tag, join(parts));
    }

    public static void warning(String tag, Object... parts) {
        Log.w(tag, join(parts));
    }

    public static void debug(String tag, Object... parts) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, join(parts));
        }
    }

    private static String join(Object... parts) {
        StringBuilder message = new StringBuilder();
        for (Object part : parts) {
            message.append(part);
        }
        return message.toString();
    }
}
