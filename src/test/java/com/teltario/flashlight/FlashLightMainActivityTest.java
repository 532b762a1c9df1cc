/*
 * Drives the main screen end to end on Robolectric. A tap queues a start of SwitchLedService, and
 * Host.deliver runs it. The tests then check the camera flash mode, the stored settings status,
 * the button image and whether the service is still running. They also cover a device without a
 * torch, and the analytics and banner logs written on first show.
 */
package com.teltario.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.provider.Settings;
import android.widget.ImageButton;

import com.teltario.flashlight.service.SwitchLedService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlashLightMainActivityTest {

    private int shownDrawable(ImageButton button) {
        // Reads back the drawable resource the button currently shows.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void powerButtonTurnsTheTorchOnAndOff() throws Exception {
        Host host = new Host().withTorch();
        FlashLightMainActivity activity = Robolectric.setupActivity(FlashLightMainActivity.class);
        ImageButton power = activity.findViewById(R.id.power_button);
        assertEquals(R.drawable.flashlight_off, shownDrawable(power));

        power.performClick();
        // performClick only queues a startService; deliver runs the service and its looper work
        // before the asserts.
        host.deliver();
        Camera camera = host.camera();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertEquals(1, Settings.System.getInt(activity.getContentResolver(), "com.teltario.flashlight.status"));
        assertEquals(R.drawable.flashlight_on, shownDrawable(power));
        // After on, the service stays running; after off it stops itself, and Host destroys it.
        assertTrue(host.isRunning(SwitchLedService.class));

        power.performClick();
        host.deliver();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertEquals(0, Settings.System.getInt(activity.getContentResolver(), "com.teltario.flashlight.status"));
        assertEquals(R.drawable.flashlight_off, shownDrawable(power));
        assertFalse(host.isRunning(SwitchLedService.class));
    }

    @Test
    public void deviceWithoutTorchShowsTheErrorAndStaysOff() throws Exception {
        // Without withTorch, the start fails and the screen shows a toast whose text begins with
        // the expected error code.
        Host host = new Host();
        FlashLightMainActivity activity = Robolectric.setupActivity(FlashLightMainActivity.class);
        ImageButton power = activity.findViewById(R.id.power_button);

        power.performClick();
        host.deliver();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("-9789"));
        assertEquals(R.drawable.flashlight_off, shownDrawable(power));
        // The failed start leaves no service running.
        assertFalse(host.isRunning(SwitchLedService.class));
    }

    @Test
    public void firstShowingTracksTheViewAndRequestsTheBanner() {
        new Host();
        Robolectric.setupActivity(FlashLightMainActivity.class);
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.contains("hitType=appview"));
        // Under Robolectric the banner request fails with no fill, logged under the adtrace tag.
        assertEquals("BannerAd onAdFailedToLoad(No fill)", ShadowLog.getLogsForTag("adtrace").get(0).msg);
    }
}
