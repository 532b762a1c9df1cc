package com.teltario.flashlight.core.exception;

/**
 * The camera could not be opened.
 */
public class CameraOpenException extends Exception {
    public CameraOpenException(String message) {
        super(message);
    }
}
