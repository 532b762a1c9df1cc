package com.teltario.flashlight.core;

/**
 * Posted when the LED service can't start; the code tells which check failed.
 */
public class LedErrorEvent {
    public final int code;
    public final String message;

    public LedErrorEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
