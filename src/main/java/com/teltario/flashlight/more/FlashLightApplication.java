/*
 * Application class whose static initUserVoice configures the UserVoice SDK each time feedback is
 * opened. The static topic, forum and color fields start with built-in defaults. They are
 * overwritten from integer and color resources before a ConfigInterface returning them is passed
 * to UserVoice.init.
 */
package com.teltario.flashlight.more;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;

import com.teltario.flashlight.R;
import com.uservoice.uservoicesdk.ConfigInterface;
import com.uservoice.uservoicesdk.UserVoice;

public class FlashLightApplication extends Application {
    final String TAG = "FlashLightApplication";

    static int topicId = 66709;
    static int forumId = 270976;

    static int primaryColor = Color.argb(255, 240, 147, 14);

    private static ConfigInterface config = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static void initUserVoice(Context cx) {
        topicId = cx.getResources().getInteger(R.integer.uservoice_topic_id);
        forumId = cx.getResources().getInteger(R.integer.uservoice_forum_id);
        primaryColor = cx.getResources().getColor(R.color.main_color);
        // The anonymous config reads the static fields each time it is queried, so it reports
        // their current values rather than a snapshot.
        config = new ConfigInterface() {
            public int getTopicID() {
                return topicId;
            }

            public int getForumID() {
                return forumId;
            }

            public int getPrimaryColor() {
                return primaryColor;
            }
        };
        UserVoice.init(config, cx);
    }
}
