package com.teltario.flashlight.core;

/**
 * Posted when the LED state may have changed; subscribers read the state from LedManager.isOn.
 */
public class LedStateEvent {
}
