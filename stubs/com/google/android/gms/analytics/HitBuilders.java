/*
 * Stand-in for the analytics hit builders (a plain analytics stand-in: see README).
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class AppViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("hitType", "appview");
            return hit;
        }
    }
}
