package com.teltario.flashlight.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Stops the service on the main thread once the light is off; arg1 is the command's startId.
 */
class LedStopHandler extends Handler {
    private final SwitchLedService service;

    LedStopHandler(SwitchLedService service) {
        super(Looper.getMainLooper());
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        service.stopSelf(msg.arg1);
    }
}
