package com.teltario.flashlight.core;

public class LedDefaults {
    /** Full light on the 0-200 scale that CameraLED.setLEDBirghtness takes. */
    public static final int DEFAULT_BRIGHTNESS = 200;
}
