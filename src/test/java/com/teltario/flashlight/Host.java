/*
 * Resets process-wide state and plays Android's part for services. The constructor clears the
 * CameraLED and EventBus singletons and the camera info, so each test starts fresh. deliver feeds
 * started-service intents to real service instances, one per class, creating each on its first
 * start and destroying it once it stops itself. idle drains every live looper, so LED-thread work
 * and its main-thread results both settle.
 */
package com.teltario.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;


import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part of the device: a torch where asked, and the started services run for real, as
 * Android would, until nothing more is started.
 */
class Host {
    final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private int startId;

    Host() {
        // Must run before any CameraLED.getInstance in a test; otherwise the previous test's
        // instance and camera survive.
        ReflectionHelpers.setStaticField(CameraLED.class, "self", null);
        // A fresh default bus keeps subscribers left by earlier tests' activities from receiving
        // events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ShadowCamera.clearCameraInfo();
    }

    /** A camera flash whose camera lists torch. */
    Host withTorch() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes("off", "torch");
        camera.setParameters(parameters);
        camera.release();
        return this;
    }

    @SuppressWarnings("unchecked")
    void deliver() throws Exception {
        // Idles first, so work queued before the call has run before the started services are
        // read.
        idle();
        Intent intent;
        // Loops until nothing more is started, since a delivered service can start further
        // services.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = running.get(name);
            if (service == null) {
                service = Robolectric.buildService(
                        (Class<? extends Service>) Class.forName(name), intent).create();
                running.put(name, service);
            }
            // startIds come from one counter that keeps rising, so stopSelf(startId) matches only
            // the latest delivery.
            service.withIntent(intent).startCommand(0, ++startId);
            idle();
            // A service that stopped itself is destroyed and dropped, so isRunning turns false and
            // a later start builds a new instance.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                running.remove(name);
            }
        }
    }

    boolean isRunning(Class<? extends Service> service) {
        return running.containsKey(service.getName());
    }

    static void idle() {
        // Two passes, so work one looper posts to another, such as the LED thread posting to the
        // main thread, is run in the second pass.
        for (int round = 0; round < 2; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Loopers whose threads have ended are skipped.
                if (looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
    }

    /** The camera that CameraLED holds open. */
    Camera camera() {
        return CameraLED.getInstance(app).mCamera;
    }
}
