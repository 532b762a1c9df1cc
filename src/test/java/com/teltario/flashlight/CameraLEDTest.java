/*
 * Robolectric tests for CameraLED on its own: the brightness scale, the settings and
 * shared-preference round trips, the icon-update broadcasts, and the paths where no torch exists.
 * Each test builds a fresh Host first, which clears the CameraLED singleton, so every test gets
 * its own instance and camera state.
 */
package com.teltario.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;

import com.teltario.flashlight.core.LedManager;
import com.teltario.flashlight.core.exception.NoLedException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraLEDTest {
    private final Host host = new Host();
    /**
     * Declared after host, so Host's constructor has already cleared the singleton when
     * getInstance runs; with the order reversed, led would be the previous test's instance.
     */
    private final CameraLED led = CameraLED.getInstance(host.app);

    @Test
    public void appIconUpdateCarriesTheIconAndTheShortcut() {
        UpdateAppIconUtil util = new UpdateAppIconUtil(host.app);
        util.updateAppIcon(true);
        util.updateAppIcon(false);
        List<Intent> sent = shadowOf(host.app).getBroadcastIntents();
        // The last two broadcasts are the on and off updates, in the order the calls were made.
        Intent on = sent.get(sent.size() - 2);
        Intent off = sent.get(sent.size() - 1);
        assertEquals(UpdateAppIconUtil.ACTION_UPDATE_APPLICATION_ICON, on.getAction());
        Intent shortcut = on.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(FlashLightMainActivity.class.getName(), shortcut.getComponent().getClassName());
        Bitmap onIcon = on.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        Bitmap offIcon = off.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        // The icons are identified by the resource each bitmap was created from.
        assertEquals(R.drawable.flashlight_on, shadowOf(onIcon).getCreatedFromResId());
        assertEquals(R.drawable.flashlight_off, shadowOf(offIcon).getCreatedFromResId());
    }

    @Test
    public void brightnessScalesBothWays() {
        led.setLEDBirghtness(200);
        // 200 on the public scale is stored internally as 99, and the getter maps it back to 200.
        // 0 is stored as 1, not 0.
        assertEquals(99, (int) ReflectionHelpers.getField(led, "mLEDBrightness"));
        assertEquals(200, led.getLEDBrightness());
        led.setLEDBirghtness(0);
        assertEquals(1, (int) ReflectionHelpers.getField(led, "mLEDBrightness"));
    }

    @Test
    public void settingsStatusRoundTrip() {
        // A fresh instance reports status 0. The checks below pin the mapping: on in mode 0 writes
        // 1, on in mode 4 writes 2, and off writes 0.
        assertEquals(0, led.getPowerStatus());
        led.setMode(0);
        led.setPowerOn(true);
        led.writeToSettingsDB();
        assertEquals(1, led.getPowerStatus());
        led.setMode(7);
        // Reading status 1 back sets the mode to 0, overwriting the 7 just set.
        led.readFromSettingsDB();
        assertEquals(0, led.getMode());
        led.setMode(4);
        led.writeToSettingsDB();
        assertEquals(2, led.getPowerStatus());

        led.setPowerOn(false);
        // Status 2 restores power on and mode 4, overriding the in-memory off.
        led.readFromSettingsDB();
        assertTrue(led.isPowerOn());
        assertEquals(4, led.getMode());

        led.setPowerOn(false);
        led.writeToSettingsDB();
        assertEquals(0, led.getPowerStatus());
        led.setPowerOn(true);
        // Status 0 restores off, overriding the in-memory on.
        led.readFromSettingsDB();
        assertFalse(led.isPowerOn());
    }

    @Test
    public void sharedPreferencesRoundTrip() {
        // Paused AsyncTasks now run inline on the calling thread, so any background write has
        // finished before the read below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        led.setMode(5);
        led.setPowerOn(true);
        led.writeToSharedPreferences();
        led.setMode(0);
        led.setPowerOn(false);
        led.readFromSharedPreferences();
        assertTrue(led.isPowerOn());
        assertEquals(5, led.getMode());
    }

    @Test
    public void flashWithoutTorchModeIsNoLed() throws Exception {
        // A flash feature without withTorch lists no torch mode, so create must end in
        // NoLedException.
        shadowOf(host.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        try {
            LedManager.create(host.app);
            fail();
        } catch (NoLedException expected) {
        }
    }

    @Test
    public void cameraWithoutFlashModeReadsOff() {
        // Strips the flash parameters from the camera, so turnOn finds no flash mode; the light
        // must then read as neither on nor torch.
        Camera camera = Camera.open();
        Camera.Parameters noFlash = camera.getParameters();
        noFlash.remove("flash-mode");
        noFlash.remove("flash-mode-values");
        camera.setParameters(noFlash);
        camera.release();
        led.turnOn(true, false);
        assertFalse(led.isPowerOn());
        assertFalse(led.isTorch());
    }

    @Test
    public void brightnessNodeAbsentReadsMinusOne() {
        // The brightness node is absent on the host, and getTorchBrightness reports that as -1.
        assertEquals(-1, new DirectControlLED(host.app).getTorchBrightness());
    }
}
