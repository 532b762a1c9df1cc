package com.teltario.flashlight.core.exception;

/**
 * The camera's parameters could not be read.
 */
public class CameraParamException extends Exception {
    public CameraParamException(String message) {
        super(message);
    }
}
