/*
 * Applies each queued LedCommand through the service's LedManager, on the looper the service
 * passes in. An on command acquires a wake lock. An off command releases it and then asks the stop
 * handler to stop the service with the command's startId. Both paths then post LedStateEvent so
 * the screen refreshes.
 */
package com.teltario.flashlight.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.teltario.flashlight.core.LedStateEvent;
import com.teltario.flashlight.util.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs the service's commands on the LED thread. What 2498 turns off; any other what is the mode
 * to turn on in.
 */
class LedHandler extends Handler {
    static final int WHAT_OFF = 2498;

    private final SwitchLedService service;

    LedHandler(SwitchLedService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        LedCommand command = (LedCommand) msg.obj;
        if (msg.what == WHAT_OFF) {
            Logger.info(SwitchLedService.TAG, "LED off, command ", command.getStartId());
            service.ledManager.switchLed(false, 0, command.isUpdateIcon());
            service.releaseWakeLock();
            // Stopping goes through stopHandler with the startId in arg1, so stopSelf(startId)
            // runs on the main thread. By Android's rule, the service then stops only if no later
            // start has arrived.
            service.stopHandler.sendMessage(
                    service.stopHandler.obtainMessage(0, command.getStartId(), 0));
        } else {
            Logger.info(SwitchLedService.TAG, "LED on in mode ", msg.what);
            // msg.what doubles as the mode, so a mode equal to 2498 would be taken as off.
            service.ledManager.switchLed(true, msg.what, command.isUpdateIcon());
            SwitchLedService.acquireWakeLock(service);
        }
        EventBus.getDefault().post(new LedStateEvent());
    }
}
