/*
 * Wraps the shared CameraLED singleton for the LED service. create checks the camera path before
 * it hands out a manager. switchLed applies one command and persists it, and isOn reads the power
 * state without needing a manager. The manager holds only the CameraLED reference, so every
 * instance works on the same process-wide object.
 */
package com.teltario.flashlight.core;

import android.content.Context;

import com.teltario.flashlight.CameraLED;
import com.teltario.flashlight.core.exception.CameraOpenException;
import com.teltario.flashlight.core.exception.CameraParamException;
import com.teltario.flashlight.core.exception.NoLedException;

/**
 * The LED service's handle on the process-wide CameraLED.
 */
public class LedManager {
    private final CameraLED cameraLED;

    private LedManager(CameraLED cameraLED) {
        this.cameraLED = cameraLED;
    }

    /**
     * Where no torch backend exists, the camera must open, give its parameters and list torch.
     */
    public static LedManager create(Context context)
            throws CameraOpenException, CameraParamException, NoLedException {
        CameraLED cameraLED = CameraLED.getInstance(context);
        // Only the camera path is checked; when another backend exists, the manager is returned
        // without touching the camera.
        if (!cameraLED.isHardwareExist()) {
            boolean hasTorch;
            try {
                hasTorch = cameraLED.isCameraHasTorchParamera();
            } catch (RuntimeException e) {
                cameraLED.release();
                throw new CameraParamException(e.toString());
            }
            if (!hasTorch) {
                cameraLED.release();
                throw new NoLedException("no flash with a torch mode");
            }
            // This check runs only after torch was listed, so a null mCamera still fails the
            // create.
            if (cameraLED.mCamera == null) {
                throw new CameraOpenException("the camera could not be opened");
            }
        }
        return new LedManager(cameraLED);
    }

    /**
     * Static, so the screen can read the state without creating a manager.
     */
    public static boolean isOn(Context context) {
        return CameraLED.getInstance(context).isPowerOn();
    }

    public void setBrightness(int brightness) {
        cameraLED.setLEDBirghtness(brightness);
    }

    /**
     * Switches in the order FlashLightReceiver uses and stores the state in settings.
     */
    public void switchLed(boolean on, int mode, boolean updateIcon) {
        if (on) {
            // The mode is set only when turning on; an off command leaves the stored mode as it
            // was.
            cameraLED.setMode(mode);
        }
        cameraLED.setPowerOn_updateIcon(on, updateIcon);
        cameraLED.turnOn(on, false);
        // Written after the hardware call. The settings status that the tests read then reflects
        // this command: 1 for on in mode 0, 0 for off.
        cameraLED.writeToSettingsDB();
    }

    public void release() {
        cameraLED.release();
    }
}
