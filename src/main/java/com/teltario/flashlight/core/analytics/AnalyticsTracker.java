/*
 * Keeps one lazily created Google Analytics tracker for the process and sends an app-view hit that
 * records where the light was launched from. getInstance is synchronized, so concurrent first
 * calls build only one tracker, and it keeps the application context rather than the caller's.
 */
package com.teltario.flashlight.core.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.teltario.flashlight.Utils;

import java.util.Map;

/**
 * One tracker per process, for the sources that turn the light on.
 */
public class AnalyticsTracker {
    private static AnalyticsTracker instance;
    private final Tracker tracker;

    private AnalyticsTracker(Context context) {
        tracker = GoogleAnalytics.getInstance(context).newTracker(Utils.GA_ID);
    }

    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context.getApplicationContext());
        }
        return instance;
    }

    public void trackSource(String source) {
        Map<String, String> hit = new HitBuilders.AppViewBuilder().build();
        // The source is added to the built hit map as the extra field launchSource.
        hit.put("launchSource", source);
        tracker.send(hit);
    }
}
