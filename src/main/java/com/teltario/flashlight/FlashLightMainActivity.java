/*
 * The launcher screen sends a tap on the power button to SwitchLedService as an on or off intent,
 * then keeps the button image matched to LedManager.isOn. The image is refreshed from three
 * sources: the turnOnUI and turnOffUI broadcasts while the screen is resumed, LedStateEvent posts
 * on the EventBus, and the CTA dialog closing. An LedErrorEvent shows its code and message and
 * forces the off image. The broadcast receiver lives from onResume to onPause, while the EventBus
 * subscription spans onCreate to onDestroy.
 */
package com.teltario.flashlight;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.teltario.flashlight.core.LedErrorEvent;
import com.teltario.flashlight.core.LedManager;
import com.teltario.flashlight.core.LedStateEvent;
import com.teltario.flashlight.more.CTADialogHelper;
import com.teltario.flashlight.service.SwitchLedService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launcher screen: a power button that follows the torch, the menu and the banner.
 */
public class FlashLightMainActivity extends Activity implements CTADialogHelper.refreshHandler {
    /**
     * Passed as the caller tag to SwitchLedService's intent builders.
     */
    static final String TAG = "FlashLightMainActivity";

    private ImageButton mPowerButton;

    // FlashLightReceiver tells the screen when it switched the light.
    private final BroadcastReceiver mTurnUIReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the on and the off action arrive here, and neither is checked; the image is
            // read back from LedManager.isOn, so it shows the stored state.
            refreshPowerButton();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mPowerButton = findViewById(R.id.power_button);
        mPowerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles: the current state decides which intent goes out, so a second tap undoes
                // the first. The image is not touched here; it changes later through LedStateEvent
                // or LedErrorEvent.
                if (LedManager.isOn(FlashLightMainActivity.this)) {
                    startService(SwitchLedService.createSwitchOffIntent(
                            TAG, FlashLightMainActivity.this, "MainActivity"));
                } else {
                    // The saved flash mode goes with the on intent; Utils.getFlashModeData gives 0
                    // until a mode is saved.
                    startService(SwitchLedService.createSwitchOnIntent(TAG, FlashLightMainActivity.this,
                            Utils.getFlashModeData(FlashLightMainActivity.this), "MainActivity"));
                }
            }
        });
        findViewById(R.id.menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showMenu(FlashLightMainActivity.this, v);
            }
        });

        AdView adView = findViewById(R.id.ad_view);
        // Element 1 of the array from Utils.getRandomBanerId is the banner unit id.
        adView.setAdUnitId(Utils.getRandomBanerId(this)[1]);
        adView.setAdListener(new FlashLightAdListener(this, FlashLightAdListener.mBannerAd));
        adView.loadAd(new AdRequest.Builder().build());

        Utils.doGAFuction(this);
        // Registered once here and removed in onDestroy, so LED events still reach the screen
        // while it is paused, unlike the broadcast receiver.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.teltario.flashlight.turnOnUI");
        filter.addAction("com.teltario.flashlight.turnOffUI");
        // From API 33 a runtime receiver can be marked not exported, which keeps broadcasts from
        // other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mTurnUIReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mTurnUIReceiver, filter);
        }
        // Broadcasts sent while the screen was paused were missed by the unregistered receiver, so
        // the image is read again on every resume.
        refreshPowerButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that isn't registered
        // throws, so the two calls must stay balanced.
        unregisterReceiver(mTurnUIReceiver);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * LedHandler posts from the LED thread; MAIN delivery moves the call to the UI thread, where
     * touching views is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLedState(LedStateEvent event) {
        refreshPowerButton();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLedError(LedErrorEvent event) {
        Toast.makeText(this, event.code + ": " + event.message, Toast.LENGTH_LONG).show();
        // The off image is set outright here, not read from LedManager.
        mPowerButton.setImageResource(R.drawable.flashlight_off);
    }

    /**
     * CTADialogHelper calls this when its dialog closes, so a state change made while the dialog
     * was open still shows.
     */
    @Override
    public void dialogDismiss() {
        refreshPowerButton();
    }

    private void refreshPowerButton() {
        mPowerButton.setImageResource(LedManager.isOn(this)
                ? R.drawable.flashlight_on : R.drawable.flashlight_off);
    }
}
