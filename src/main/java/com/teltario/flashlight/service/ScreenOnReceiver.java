package com.teltario.flashlight.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the light off when the screen comes on. The off command then has RegisterScreenOnService
 * unregister this receiver and stop.
 */
class ScreenOnReceiver extends BroadcastReceiver {
    static final String TAG = ScreenOnReceiver.class.getSimpleName();

    private final RegisterScreenOnService service;

    ScreenOnReceiver(RegisterScreenOnService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            service.startService(SwitchLedService.createSwitchOffIntent(TAG, context, "ScreenOn"));
        }
    }
}
