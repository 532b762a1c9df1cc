/*
 * Static helpers behind the app's overflow menu, sharing, store links, analytics, saved flash
 * mode, system-property reads and banner choice. showMenu builds a popup from a menu resource and
 * adds a checkable network-consent item only when the CTA system property read by get is
 * non-empty. Each click is routed to sharing, the store page, the feedback flow in CTADialogHelper
 * or the about screen. The encourage-us path hands its activity to the static handler through the
 * static mContext field, which the handler clears after scheduling its animation. Flash mode is
 * kept as one int in the default shared preferences.
 */
package com.teltario.flashlight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.teltario.flashlight.more.AboutActivity;
import com.teltario.flashlight.more.CTADialogHelper;
import com.teltario.flashlight.more.HudToastAnimation;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.lang.reflect.Method;

public class Utils {

    /**
     * Message code shared by showMenu and mHandler to mark the encourage-us request.
     */
    private static final int mEncoruageUs = 1;
    public static String GA_ID = "UA-00000000-0";
    private static String FLASH_MODE = "flash_mode";
    /**
     * Activity handed from the menu click to mHandler; set just before the message is sent and
     * cleared once the animation is scheduled.
     */
    private static Context mContext;

    public static void LauncherTellView(Context context) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        String content = context.getResources().getString(R.string.tell_msg);
        // The share text is the localized message, a blank line, then the store link with referral
        // parameters, all sent through a chooser titled with the menu label.
        content += "\n\n" + "https://play.google.com/store/apps/details?id=com.teltario.flashlight" +
                "&referrer=utm_source%3Dflashlight%26utm_medium%3Dtell-a-friend";

        i.putExtra(Intent.EXTRA_TEXT, content);
        context.startActivity(Intent.createChooser(i, context.getResources().getString(R.string.menu_tell)));
    }

    public static void showMenu(final Activity context, View v) {
        final SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        PopupMenu popupMenu = new PopupMenu(context, v);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                case R.id.menu_item_tell_friend:
                    Utils.LauncherTellView(context);
                    break;
                case R.id.menu_encourage_us:
                    Utils.startMarketFlashLightActivity(context);
                    // Must be stored before sendMessage, because mHandler reads it only when the
                    // message is handled and skips the animation if it is null.
                    mContext = context;
                    Message msg = new Message();
                    msg.what = mEncoruageUs;
                    mHandler.sendMessage(msg);
                    break;
                case R.id.menu_item_feedback:
                    CTADialogHelper ctaDialogHelper = CTADialogHelper.getInstance(context);
                    ctaDialogHelper.showAllowAccessFeedbackDialog();
                    break;
                case R.id.menu_item_about:
                    Intent intent = new Intent(context, AboutActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    break;
                // Item id 0 is the consent item added below. A click resets the stored access to
                // ORIGIN_STATE and flips the remember flag, e.g. true becomes false. Because the
                // access then matches neither allowed nor denied, the next feedback request shows
                // the consent dialog either way.
                case 0:
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putInt(CTADialogHelper.KEY_ACCESS, CTADialogHelper.ORIGIN_STATE);
                    editor.putBoolean(CTADialogHelper.KEY_REMEBER, !(mPrefs.getBoolean(
                            CTADialogHelper.KEY_REMEBER, false)));
                    editor.apply();
                    break;
                }
                return true;
            }

        });
        popupMenu.inflate(R.menu.flash_light_menu);

        // An empty result, including a failed read that get maps to "", hides the consent item;
        // CTADialogHelper applies the same test.
        boolean ctaEnabled = !("".equalsIgnoreCase(Utils.get("persist.sys.cta.security")));
        if (ctaEnabled) {
            // Added with item id 0 and order 2 so its clicks reach case 0 above; the check mark
            // mirrors the stored remember flag.
            MenuItem ctaItem = popupMenu.getMenu().add(R.menu.flash_light_menu, 0, 2,
                    context.getResources().getString(R.string.pref_title_cta));
            ctaItem.setCheckable(true);
            ctaItem.setChecked(mPrefs.getBoolean(CTADialogHelper.KEY_REMEBER, false));
        }
        popupMenu.show();
    }

    /**
     * Only the encourage-us code is acted on; any other message code is ignored.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case mEncoruageUs:
                if (mContext != null) {
                    // The animation runs 1700 ms after the message is handled. Clearing mContext
                    // keeps a repeated message from scheduling it a second time.
                    mHandler.postDelayed(new HudToastAnimation(mContext), 1700);
                    mContext = null;
                }
                break;
            }
        };
    };

    // Open the market page of this app
    public static void startMarketFlashLightActivity(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Uses the running package name, so the store page matches the installed package;
        // startActivity throws ActivityNotFoundException when nothing handles the market scheme.
        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
        context.startActivity(intent);
    }

    // Send an app view hit to Google Analytics
    public static void doGAFuction(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        analytics.getLogger().setLogLevel(0);
        Tracker tracker = analytics.newTracker(GA_ID);
        // The screen name is the main activity's class string whichever screen calls this, and one
        // app-view hit is sent per call.
        tracker.setScreenName(FlashLightMainActivity.class.toString());
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    // Save FlashMode
    public static void saveFlashModeData(Context context, int value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(FLASH_MODE, value);
        // commit writes synchronously, so the value is stored when this returns, unlike the apply
        // used in showMenu.
        editor.commit();
    }

    // Get FlashMode
    public static int getFlashModeData(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no mode has been saved yet.
        return preferences.getInt(FLASH_MODE, 0);
    }

    // Reads a system property through the hidden SystemProperties class; "" on failure
    public static String get(String key) {
        String value = "";
        try {
            // Reflection is used because SystemProperties is not public API; any lookup or invoke
            // failure is caught and yields "".
            Class<?> mClassType = Class.forName("android.os.SystemProperties");
            Method mGetMethod = mClassType.getDeclaredMethod("get", new Class<?>[] {
                String.class
            });
            // The target method is static, so the receiver argument passed to invoke is ignored.
            value = (String)mGetMethod.invoke(mClassType, new Object[] {
                key
            });
        } catch (Exception e) {
            e.printStackTrace();
            value = "";
        }
        return value;
    }

    /**
     * Returns a pair: the chosen index as a string, then the banner id at that index.
     */
    public static String[] getRandomBanerId(Context context) {
        String[] banner_id = context.getResources().getStringArray(R.array.banner_id);
        int id = 0;
        try {
            String serialNum = Build.SERIAL;
            // The last character of the serial is parsed as a digit and reduced mod 4, so a serial
            // ending in 7 gives index 3. A non-digit ending or any other exception leaves the
            // index at 0. Since the index ranges from 0 to 3, banner_id needs at least four
            // entries.
            String lastNum = serialNum.substring((serialNum.length() - 1), serialNum.length());
            id = Integer.parseInt(lastNum) % 4;
        } catch (Exception e) {

        }

        return new String[] {
                String.valueOf(id), banner_id[id]
        };
    }
}
