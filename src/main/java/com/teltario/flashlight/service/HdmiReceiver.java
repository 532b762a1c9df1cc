/*
 * Lets SwitchLedService react to an HDMI plug broadcast. When the broadcast's boolean state extra
 * is true, it sends the service an off intent tagged HDMI through the service's own startService.
 */
package com.teltario.flashlight.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the light off when an HDMI display is plugged in.
 */
class HdmiReceiver extends BroadcastReceiver {
    static final String TAG = HdmiReceiver.class.getSimpleName();

    private final SwitchLedService service;

    HdmiReceiver(SwitchLedService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as false, so an unplug or an intent without state does nothing.
        if (intent.getBooleanExtra("state", false)) {
            service.startService(SwitchLedService.createSwitchOffIntent(TAG, service, "HDMI"));
        }
    }
}
