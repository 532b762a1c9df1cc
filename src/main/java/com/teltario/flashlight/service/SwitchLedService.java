/*
 * Turns the LED on or off on request, driven by intents built with the static factory methods
 * here. onCreate creates the LedManager, starts a HandlerThread whose looper backs the LedHandler,
 * and registers an HDMI-plugged receiver; if the camera or LED fails, it posts an LedErrorEvent
 * with a code for that failure kind and stops itself. onStartCommand turns the extras into one
 * LedCommand, drops any work still queued on both handlers, sends the new command, and starts
 * RegisterScreenOnService to add or remove its screen-on receiver. onDestroy quits the looper and
 * releases the LED and the wake lock.
 */
package com.teltario.flashlight.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.teltario.flashlight.core.LedDefaults;
import com.teltario.flashlight.core.LedErrorEvent;
import com.teltario.flashlight.core.LedManager;
import com.teltario.flashlight.core.LedStateEvent;
import com.teltario.flashlight.core.analytics.AnalyticsTracker;
import com.teltario.flashlight.util.AutoOffManager;
import com.teltario.flashlight.util.Logger;
import com.teltario.flashlight.core.exception.CameraOpenException;
import com.teltario.flashlight.core.exception.CameraParamException;
import com.teltario.flashlight.core.exception.NoLedException;

import org.greenrobot.eventbus.EventBus;

public class SwitchLedService extends Service {
    static final String TAG = SwitchLedService.class.getSimpleName();

    LedManager ledManager;
    LedHandler ledHandler;
    LedStopHandler stopHandler;

    /**
     * Source label for the current request; it is reset to "Others" on every start command that
     * has no source extra.
     */
    String launchSource;
    PowerManager.WakeLock wakeLock;

    /**
     * Stays null until onCreate has registered hdmiReceiver, so onDestroy uses it to tell whether
     * there is anything to unregister.
     */
    private IntentFilter hdmiFilter = null;
    private BroadcastReceiver hdmiReceiver = new HdmiReceiver(this);

    /**
     * A new partial wake lock is created and acquired only when none is held, so repeated calls
     * never stack acquisitions. It has no timeout and keeps the CPU running until releaseWakeLock.
     */
    static void acquireWakeLock(SwitchLedService service) {
        if (service.wakeLock == null || !service.wakeLock.isHeld()) {
            PowerManager powerManager = (PowerManager) service.getSystemService(Context.POWER_SERVICE);
            service.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
            Logger.info(TAG, "acquire WakeLock");
            service.wakeLock.acquire();
        }
    }

    /**
     * No "is to on" extra is set, so onStartCommand treats this as a toggle with mode 0. If the
     * LED is on, it goes off. Request code 9786 with FLAG_UPDATE_CURRENT reuses one PendingIntent
     * and replaces its extras. Because 9787 is a different code, the switch-off PendingIntent is
     * kept separate.
     */
    public static PendingIntent createAutoOffPendingIntent(Context context, String source) {
        Intent intent = createBaseIntent(context);
        intent.putExtra("extra_key_mode", 0);
        intent.putExtra("extra_key_switch_source", source);
        intent.putExtra("extra_key_to_off_when_screen_on", true);

        return PendingIntent.getService(context,
                9786,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static Intent createSwitchOnIntent(
            String from, Context context, int mode, String source, int brightness) {
        Logger.info(TAG, "getSwitchOnIntent by ", from);
        Intent intent = createBaseIntent(context);
        intent.putExtra("extra_key_mode", mode);
        intent.putExtra("extra_key_is_to_on", true);
        intent.putExtra("extra_key_switch_source", source);
        intent.putExtra("extra_key_brightness", brightness);
        return intent;
    }

    /**
     * Same as the brightness overload, using LedDefaults.DEFAULT_BRIGHTNESS.
     */
    public static Intent createSwitchOnIntent(
            String from, Context context, int mode, String source) {
        return createSwitchOnIntent(from, context, mode, source, LedDefaults.DEFAULT_BRIGHTNESS);
    }

    /**
     * Always puts mode 0 and asks for auto-off when the screen comes on. The mode and hasBackKey
     * arguments are not read, and no brightness extra is set, so the brightness stays as it is.
     */
    public static Intent createSwitchOnIntent(
            String from, Context context, int mode, String source, boolean hasBackKey) {
        Logger.info(TAG, "getSwitchOnIntent by ", from);
        Intent intent = createBaseIntent(context);
        intent.putExtra("extra_key_mode", 0);
        intent.putExtra("extra_key_is_to_on", true);
        intent.putExtra("extra_key_switch_source", source);
        intent.putExtra("extra_key_to_off_when_screen_on", true);

        return intent;
    }

    /**
     * Passes true for the update-icon extra, so the handler is told to refresh the icon even when
     * the source is MainActivity.
     */
    public static PendingIntent createSwitchOffPendingIntent(
            String from, Context context, String source) {
        Intent intent = createSwitchOffIntent(from, context, source, true);
        return PendingIntent.getService(context,
                9787,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static Intent createSwitchOffIntent(String from, Context context, String source) {
        return createSwitchOffIntent(from, context, source, false);
    }

    public static Intent createSwitchOffIntent(
            String from, Context context, String source, boolean isPermissionDenied) {
        Logger.info(TAG, "getSwitchOffIntent by ", from);
        Intent intent = createBaseIntent(context);
        // An explicit false here means onStartCommand never toggles on this intent; the off branch
        // always removes the screen-on receiver.
        intent.putExtra("extra_key_is_to_on", false);
        intent.putExtra("extra_key_to_off_when_screen_on", false);
        intent.putExtra("extra_key_switch_source", source);
        intent.putExtra("extra_key_to_update_icon", isPermissionDenied);
        return intent;
    }

    private static Intent createBaseIntent(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, SwitchLedService.class));
        return intent;
    }


    @Override
    public void onCreate() {
        Logger.info(TAG, "onCreate()");
        super.onCreate();

        // LedManager.create runs first, so if it throws, neither the thread nor the receiver
        // exists. ledHandler and hdmiFilter then stay null, and onDestroy skips both.
        try {
            ledManager = LedManager.create(this);

            HandlerThread ledThread = new HandlerThread(TAG);
            ledThread.start();
            ledHandler = new LedHandler(this, ledThread.getLooper());
            stopHandler = new LedStopHandler(this);

            hdmiFilter = new IntentFilter("android.intent.action.HDMI_PLUGGED") ;
            registerReceiver(hdmiReceiver, hdmiFilter);

        } catch (CameraOpenException e) {
            e.printStackTrace();
            Logger.info(TAG, "onCreate(): open camera failed, stop this service");

            // Each failure kind posts its own negative code, so subscribers can tell the failures
            // apart.
            EventBus.getDefault().post(
                    new LedErrorEvent(-9786, e.toString()));
            stopSelf();
        } catch (CameraParamException e) {
            e.printStackTrace();
            Logger.info(TAG, "onCreate(): get camera parameters failed, stop this service");

            EventBus.getDefault().post(
                    new LedErrorEvent(-9788, e.toString()));
            stopSelf();
        } catch (NoLedException e) {
            e.printStackTrace();
            Logger.info(TAG, "onCreate(): no Led, stop this service");

            EventBus.getDefault().post(
                    new LedErrorEvent(-9789, e.toString()));
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "onStartCommand(), id is ", startId);

        // A null intent or a LedManager missing after a failed onCreate both stop the service
        // without touching the LED.
        if (intent != null) {
            if (ledManager != null) {
                // Stays -1 when no mode extra is given. An on request without a mode then sends
                // what = -1 to the handler.
                int mode = intent.getIntExtra("extra_key_mode", -1);
                boolean isToPower;
                Message message = ledHandler.obtainMessage();
                LedCommand command = new LedCommand(this, (byte) 0);

                // get mode and switch on/off
                if (intent.hasExtra("extra_key_is_to_on")) {
                    /*
                     * if you are going to turn on LED, you need also put mode
                     * extra into the intent.
                     */
                    isToPower = intent.getBooleanExtra("extra_key_is_to_on", false);
                    if (isToPower && !intent.hasExtra("extra_key_mode")) {
                        Logger.warning(TAG,
                                "you are going to turn on without mode information, this is wrong");
                    }
                } else {
                    // when you didn't put isToOn extra,
                    // it means you want to switch LED state
                    isToPower = !LedManager.isOn(this);
                    // A toggle always uses mode 0 and ignores any mode extra. For example, the
                    // auto-off PendingIntent switches an LED that is on to off.
                    mode = 0;
                }

                launchSource = "Others";
                if (intent.hasExtra("extra_key_switch_source")) {
                    launchSource = intent.getStringExtra("extra_key_switch_source");
                    Logger.info(TAG, "launch source is ", launchSource);
                }

                if (isToPower) {
                    Logger.info(TAG, "to turn on");
                    // Analytics record the source only for turn-on requests.
                    AnalyticsTracker.getInstance(this).trackSource(launchSource);
                } else {
                    Logger.info(TAG, "to turn off");
                }

                // The icon is updated when it is forced or when the source is not MainActivity.
                // For example, "Others" updates it, while "MainActivity" without the flag does
                // not.
                if (intent.getBooleanExtra("extra_key_to_update_icon", false)
                        || !"MainActivity".equals(launchSource)) {
                    command.setUpdateIcon(true);
                }

                // Brightness is set on ledManager directly on the calling thread, before the
                // command is queued to the LED thread.
                if (intent.hasExtra("extra_key_brightness")) {
                    int brightness = intent.getIntExtra(
                            "extra_key_brightness", 0);
                    ledManager.setBrightness(brightness);
                }

                Logger.info(TAG, "is to power on/off is ", isToPower, ", mode is ", mode);
                // Sticky posting keeps the latest event, so subscribers that register later still
                // receive it.
                EventBus.getDefault().postSticky(new LedStateEvent());

                // Clearing both handlers lets only the newest request run. For example, an on
                // request followed quickly by an off request drops the pending on message. A
                // message already being handled is not interrupted.
                ledHandler.removeCallbacksAndMessages(null);
                stopHandler.removeCallbacksAndMessages(null);

                // For on requests, the mode doubles as the message code; for off requests,
                // LedHandler.WHAT_OFF is used whatever the mode.
                if (isToPower) {
                    message.what = mode;
                } else {
                    message.what = LedHandler.WHAT_OFF;
                }

                command.setStartId(startId);
                command.setOn(isToPower);

                message.obj = command;
                ledHandler.sendMessage(message);

                // An on request with the flag set to true adds the screen-on receiver, unless
                // AutoOffManager says screen-on events are ignored. With the flag set to false, it
                // removes the receiver. Without the flag, it leaves the receiver as it is. Every
                // off request removes it.
                if (isToPower) {
                    if (intent.hasExtra("extra_key_to_off_when_screen_on")) {
                        if (intent.getBooleanExtra("extra_key_to_off_when_screen_on", false)) {
                            if (!AutoOffManager.isScreenOnIgnored(this)) {
                                startService(RegisterScreenOnService.newIntent(this, true));
                            } else {
                                Logger.info(TAG, "ignore screen on event");
                            }
                        } else {
                            startService(RegisterScreenOnService.newIntent(this, false));
                        }
                    }
                } else {
                    startService(RegisterScreenOnService.newIntent(this, false));
                }

            } else {
                Logger.warning(TAG, "LedManager is not initialized");
                stopSelf();
            }
        } else {
            Logger.warning(TAG, "intent is null");
            stopSelf();
        }

        // START_NOT_STICKY: if the process is killed, the service is not recreated unless new
        // start intents arrive.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "onDestroy");
        super.onDestroy();

        if (hdmiFilter != null)
            unregisterReceiver(hdmiReceiver);

        if (ledHandler != null) {
            // Quitting the looper ends the HandlerThread and discards any messages still queued.
            Looper ledLooper = ledHandler.getLooper();
            ledLooper.quit();
            ledHandler = null;
        }

        if (ledManager != null) {
            ledManager.release();
            ledManager = null;
        }

        releaseWakeLock();
    }

    /**
     * The isHeld check avoids releasing a lock that is not held, which throws for
     * reference-counted wake locks.
     */
    final void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            Logger.info(TAG, "release WakeLock");
            wakeLock.release();
        }
    }


}
