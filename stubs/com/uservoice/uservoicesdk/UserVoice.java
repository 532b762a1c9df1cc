/*
 * Stand-in for the feedback service (a plain feedback stand-in: see README). It keeps the last
 * config and, on launch, logs the forum and topic it would open.
 */
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.util.Log;

public class UserVoice {
    private static ConfigInterface config;

    public static void init(ConfigInterface config, Context context) {
        UserVoice.config = config;
    }

    public static void launchUserVoice(Context context) {
        Log.i("UserVoice", "open forum " + config.getForumID() + " topic " + config.getTopicID());
    }
}
