/*
 * Keeps at most one ScreenOnReceiver registered for ACTION_SCREEN_ON. Callers start the service
 * with an intent from newIntent, and its boolean extra asks for the receiver to be added or
 * removed. onStartCommand compares that request with whether screenOnReceiver is already set: it
 * registers on the first add request, removes the receiver and stops on a remove request, and
 * stops at once when asked to remove a receiver that was never registered. The receiver field is
 * the only state, and the service keeps running while a receiver is registered.
 */
package com.teltario.flashlight.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.teltario.flashlight.core.settings.FlashLightSettings;
import com.teltario.flashlight.util.Logger;

public class RegisterScreenOnService extends Service {
    static final String TAG = RegisterScreenOnService.class.getSimpleName();

    FlashLightSettings settings;

    private BroadcastReceiver screenOnReceiver = null;

    /**
     * Builds an explicit intent for this service; the extra key must match the one read in
     * onStartCommand.
     */
    public static Intent newIntent(Context context, boolean isToRegister) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, RegisterScreenOnService.class));
        intent.putExtra("extra_is_to_register", isToRegister);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = new FlashLightSettings(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "onStartCommand()");

        boolean stopSelf = false;

        // A missing extra defaults to false, so an intent without it counts as a request to remove
        // the receiver.
        boolean isRegisterScreenOnReceiver = intent.getBooleanExtra(
                "extra_is_to_register", false);
        Logger.info(TAG, "isToRegister is ", isRegisterScreenOnReceiver);

        // Repeated add requests fall through with no action, so the receiver is never registered
        // twice.
        if (screenOnReceiver == null) {
            if (isRegisterScreenOnReceiver) {
                Logger.info(TAG, "registerScreenOnReceiver()");
                screenOnReceiver = new ScreenOnReceiver(this);

                IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                registerReceiver(screenOnReceiver, intentFilter);
            } else {
                stopSelf = true;
            }
        } else {
            if (!isRegisterScreenOnReceiver) {
                unregisterScreenOnReceiver();
                stopSelf = true;
            }
        }

        if (stopSelf) {
            stopSelf();
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy()");
    }

    /**
     * The null check lets this be called again after removal, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    final void unregisterScreenOnReceiver() {
        Logger.info(TAG, "unregisterScreenOnReceiver()");

        if (screenOnReceiver != null) {
            unregisterReceiver(screenOnReceiver);
            screenOnReceiver = null;
        } else {
            Logger.info(TAG, "mScreenOnReceiver is null, cannot unregister");
        }
    }
}
