/*
 * Checks FlashLightReceiver through real broadcasts: the turn action carrying a bundle flag
 * switches the torch, and the camera stop action turns it off. Host.idle drains the loopers so
 * that asynchronous work has finished before each assert.
 */
package com.teltario.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlashLightReceiverTest {

    /**
     * The open-or-close flag sits inside a Bundle under FLASHLIGHTRECEIVER, not as a direct extra.
     */
    private static Intent turn(boolean open) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("viewflipcover_flashlight_openorclose", open);
        return new Intent("com.teltario.flashlight.turn").putExtra("FLASHLIGHTRECEIVER", bundle);
    }

    @Test
    public void turnBroadcastSwitchesTheTorchAndTheScreenFollows() throws Exception {
        Host host = new Host().withTorch();
        FlashLightMainActivity activity = Robolectric.setupActivity(FlashLightMainActivity.class);
        ImageButton power = activity.findViewById(R.id.power_button);

        host.app.sendBroadcast(turn(true));
        // Only the loopers are idled and no started service is delivered, so the torch must switch
        // without SwitchLedService running.
        Host.idle();
        Camera camera = host.camera();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(1, Settings.System.getInt(host.app.getContentResolver(), "com.teltario.flashlight.status"));
        // Turning on also vibrates for 400 ms.
        assertEquals(400, shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The resumed screen follows through the UI broadcast its receiver hears.
        assertEquals(R.drawable.flashlight_on, shadowOf(power.getDrawable()).getCreatedFromResId());

        host.app.sendBroadcast(turn(false));
        Host.idle();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(CameraLED.getInstance(host.app).isPowerOn());
        // Turning off also releases the camera that CameraLED held.
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void cameraStopClosesTheTorchAndStoresOff() throws Exception {
        Host host = new Host().withTorch();
        host.app.sendBroadcast(turn(true));
        Host.idle();
        Camera camera = host.camera();

        // This action must turn the flash off, release the camera and store status 0.
        host.app.sendBroadcast(new Intent("com.teltario.camera.stopsoundrecord"));
        Host.idle();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isReleased());
        assertEquals(0, Settings.System.getInt(host.app.getContentResolver(), "com.teltario.flashlight.status"));
    }
}
