/*
 * Tests the main screen's popup menu: sharing, the store page with its rating toast, feedback with
 * and without the CTA consent dialog, the CTA toggle item, the about page, and two Utils helpers.
 * UserVoice launches are counted by the log lines under that tag. CTA mode is switched on by
 * overriding persist.sys.cta.security to 1. Each test starts from a fresh Host and a set-up main
 * screen, whose default preferences hold the CTA choices.
 */
package com.teltario.flashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.teltario.flashlight.more.AboutActivity;
import com.teltario.flashlight.more.CTADialogHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Expected text of the UserVoice log line for one feedback launch.
     */
    private static final String UV_LAUNCH = "open forum 270976 topic 66709";

    private Host host;
    private FlashLightMainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void showScreen() {
        host = new Host();
        activity = Robolectric.setupActivity(FlashLightMainActivity.class);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Opens the popup through the real button, then calls its click listener with the item, as a
     * tap on that item would.
     */
    private void choose(int itemId) {
        activity.findViewById(R.id.menu_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
    }

    private int userVoiceLaunches() {
        // Each launch writes one line under this tag, so the count equals the number of launches.
        return ShadowLog.getLogsForTag("UserVoice").size();
    }

    @Test
    public void tellAFriendSharesTheMessageAndStoreLink() {
        choose(R.id.menu_item_tell_friend);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(activity.getString(R.string.tell_msg)));
        // The shared text starts with the tell message and includes the store page link.
        assertTrue(text.contains("https://play.google.com/store/apps/details?id=com.teltario.flashlight"));
    }

    @Test
    public void encourageUsOpensTheStoreThenToasts() {
        choose(R.id.menu_encourage_us);
        assertEquals("market://details?id=com.teltario.flashlight",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // Idling only the work already due shows no toast yet; the toast appears once 1700 ms of
        // clock time have passed.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
        assertEquals(activity.getString(R.string.hud_rate_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackLaunchesAtOnceOutsideCta() {
        choose(R.id.menu_item_feedback);
        assertEquals(UV_LAUNCH, ShadowLog.getLogsForTag("UserVoice").get(0).msg);
        // Outside CTA mode the launch needs no consent dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ctaFeedbackAsksFirstAndRemembersAllow() {
        ShadowSystemProperties.override("persist.sys.cta.security", "1");
        choose(R.id.menu_item_feedback);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Nothing launches until the dialog is answered.
        assertEquals(0, userVoiceLaunches());

        // The screen refreshes its button when the dialog closes.
        CameraLED.getInstance(activity).setPowerOn(true);
        ((CheckBox) dialog.findViewById(R.id.skip)).setChecked(true);
        // Allow with skip checked launches once, closes the dialog and stores the choice for later
        // picks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, userVoiceLaunches());
        assertFalse(dialog.isShowing());
        // setPowerOn changed only CameraLED's state, so this on image comes from the refresh that
        // runs when the dialog closes.
        assertEquals(R.drawable.flashlight_on, shadowOf(
                ((ImageButton) activity.findViewById(R.id.power_button)).getDrawable()).getCreatedFromResId());

        // Reset, so any dialog shown by the second pick would be detected.
        ShadowAlertDialog.reset();
        choose(R.id.menu_item_feedback);
        // A remembered allow launches at once, with no dialog.
        assertEquals(2, userVoiceLaunches());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ctaDenyRememberedLaunchesNothing() {
        ShadowSystemProperties.override("persist.sys.cta.security", "1");
        // This stored pair is what the test treats as a remembered deny.
        prefs.edit().putBoolean(CTADialogHelper.KEY_REMEBER, true).putInt(CTADialogHelper.KEY_ACCESS, 2).commit();
        choose(R.id.menu_item_feedback);
        assertEquals(0, userVoiceLaunches());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void ctaItemFlipsRememberAndResetsAccess() {
        ShadowSystemProperties.override("persist.sys.cta.security", "1");
        prefs.edit().putInt(CTADialogHelper.KEY_ACCESS, 1).commit();
        // In CTA mode, item id 0 is the CTA item. Each pick flips the remember flag, and the first
        // pick also resets access to 0.
        choose(0);
        assertTrue(prefs.getBoolean(CTADialogHelper.KEY_REMEBER, false));
        assertEquals(0, prefs.getInt(CTADialogHelper.KEY_ACCESS, -1));
        choose(0);
        assertFalse(prefs.getBoolean(CTADialogHelper.KEY_REMEBER, true));
    }

    @Test
    public void aboutShowsTheVersionName() {
        choose(R.id.menu_item_about);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        // The line is about_version formatted with the package's versionName.
        assertEquals("Version 1.0", ((TextView) screen.findViewById(R.id.about_version)).getText().toString());
    }

    @Test
    public void bannerIdFollowsTheSerialsLastDigit() {
        // Per the checked pairs, a serial ending in 7 gives unit 3, and one ending in A gives unit
        // 0.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "ZX1G7");
        assertEquals("banner-unit-3", Utils.getRandomBanerId(activity)[1]);
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "ZX1GA");
        assertEquals("banner-unit-0", Utils.getRandomBanerId(activity)[1]);
    }

    @Test
    public void flashModeIsZeroUntilSaved() {
        // Reads 0 while nothing is saved, then returns the saved value.
        assertEquals(0, Utils.getFlashModeData(activity));
        Utils.saveFlashModeData(activity, 3);
        assertEquals(3, Utils.getFlashModeData(activity));
    }
}
