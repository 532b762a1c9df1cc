/*
 * Drives SwitchLedService with intents built by its own factory methods, then checks the camera's
 * flash mode, CameraLED and a system setting. Each test asserts only after host.deliver().
 */
package com.teltario.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.provider.Settings;

import com.teltario.flashlight.service.RegisterScreenOnService;
import com.teltario.flashlight.service.SwitchLedService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchLedServiceTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own Host and shares
     * no torch state with another.
     */
    private final Host host = new Host().withTorch();

    /**
     * Reads the flash mode from whatever camera host.camera() returns at the moment of the call.
     */
    private boolean torchOn() {
        return Camera.Parameters.FLASH_MODE_TORCH.equals(host.camera().getParameters().getFlashMode());
    }

    @Test
    public void brightnessModeAndAutoOffToggle() throws Exception {
        host.app.startService(SwitchLedService.createSwitchOnIntent("test", host.app, 3, "Widget", 100));
        host.deliver();
        assertEquals(100, CameraLED.getInstance(host.app).getLEDBrightness());
        assertEquals(2, Settings.System.getInt(host.app.getContentResolver(), "com.teltario.flashlight.status"));
        assertTrue(torchOn());

        // The camera is kept from before the auto-off, so the check below reads that same object
        // after the service has stopped.
        Camera camera = host.camera();
        SwitchLedService.createAutoOffPendingIntent(host.app, "Widget").send();
        host.deliver();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(host.isRunning(SwitchLedService.class));

        // The same auto-off intent, sent again while the torch is off, lights it again, so the
        // test expects a toggle rather than a plain off.
        SwitchLedService.createAutoOffPendingIntent(host.app, "Widget").send();
        host.deliver();
        assertTrue(torchOn());
    }

    @Test
    public void screenOnTurnsTheTorchOffAndUnregisters() throws Exception {
        host.app.startService(SwitchLedService.createSwitchOnIntent("test", host.app, 0, "Widget", true));
        host.deliver();
        assertTrue(torchOn());
        assertTrue(host.isRunning(RegisterScreenOnService.class));
        Camera camera = host.camera();

        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.deliver();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(host.isRunning(RegisterScreenOnService.class));
        // Beyond the service stopping, no receiver may stay registered for screen-on broadcasts.
        assertTrue(shadowOf(host.app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).isEmpty());
    }

    @Test
    public void hdmiPluggedTurnsTheTorchOff() throws Exception {
        host.app.startService(SwitchLedService.createSwitchOnIntent("test", host.app, 0, "Widget"));
        host.deliver();
        Camera camera = host.camera();

        host.app.sendBroadcast(new Intent("android.intent.action.HDMI_PLUGGED").putExtra("state", true));
        host.deliver();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        // The flash mode alone would not show that CameraLED's own power flag was cleared as well.
        assertFalse(CameraLED.getInstance(host.app).isPowerOn());
    }
}
