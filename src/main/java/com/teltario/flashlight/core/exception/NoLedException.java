package com.teltario.flashlight.core.exception;

/**
 * The device has no flash with a torch mode.
 */
public class NoLedException extends Exception {
    public NoLedException(String message) {
        super(message);
    }
}
