/*
 * Gates the UserVoice feedback screen behind a network-use consent dialog on devices where the CTA
 * system property is non-empty. Shared preferences hold two keys: KEY_ACCESS records allow, deny
 * or the unset ORIGIN_STATE, and KEY_REMEBER records whether that choice is reused. getInstance
 * must be called before showAllowAccessFeedbackDialog, since it sets the static context,
 * preferences and editor the dialog relies on. Each call replaces those with the new context. When
 * the dialog closes, the context is notified through refreshHandler.
 */
package com.teltario.flashlight.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.teltario.flashlight.R;
import com.teltario.flashlight.Utils;
import com.uservoice.uservoicesdk.UserVoice;

public class CTADialogHelper {
    private static final int ALLOW_ACCESS = 1;
    private static final int NOT_ALLOW_ACCESS = 2;
    public static final int ORIGIN_STATE = 0;
    private static CTADialogHelper instance;
    /**
     * Static editor and preferences, rebound on every getInstance call and shared by the singleton
     * and its button listeners.
     */
    static SharedPreferences.Editor mEditor;
    static SharedPreferences mpref;
    public static String KEY_REMEBER = "key_remeber";
    public static String KEY_ACCESS = "key_access";
    private static Context mContext = null;
    private CheckBox mDontShowAgainFeedback;

    public static CTADialogHelper getInstance(Context context) {
        mContext = context;
        mpref = PreferenceManager.getDefaultSharedPreferences(mContext);
        mEditor = mpref.edit();
        if (instance == null) {
            instance = new CTADialogHelper();
        }
        return instance;
    }

    public void showAllowAccessFeedbackDialog() {
        boolean isCN = (!("".equalsIgnoreCase(Utils.get("persist.sys.cta.security"))));
        boolean remeber = mpref.getBoolean(KEY_REMEBER, false);
        int access = mpref.getInt(KEY_ACCESS, ORIGIN_STATE);

        // There are three cases. No CTA property, or a remembered allow, opens feedback at once. A
        // remembered deny does nothing. Anything else shows the dialog, e.g. remember false with
        // access ALLOW, or ORIGIN_STATE after the menu reset.
        if ((remeber && access == ALLOW_ACCESS) || !isCN) {
            // UserVoice is configured right before each launch, because
            // FlashLightApplication.onCreate does not do it.
            FlashLightApplication.initUserVoice(mContext);
            UserVoice.launchUserVoice(mContext);
        } else if (remeber && access == NOT_ALLOW_ACCESS) {
            // access was denied and the choice remembered: do nothing
        } else {
            LayoutInflater vi = LayoutInflater.from(mContext);
            View eulaLayout = vi.inflate(R.layout.cta_networ_warning, null);
            mDontShowAgainFeedback = eulaLayout.findViewById(R.id.skip);
            // The checkbox starts from the stored remember flag, so reopening the dialog shows the
            // previous choice.
            mDontShowAgainFeedback.setChecked(mpref.getBoolean(KEY_REMEBER, false));
            AlertDialog mFeedbackDialog = new AlertDialog.Builder(mContext).setTitle(
                    R.string.uf_sdk_feedback_and_help).setMessage(R.string.cta_msg_use_network)
                    .setView(eulaLayout).setPositiveButton(R.string.cta_btn_allow,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Both buttons store the checkbox state together with their choice and
                            // commit synchronously before acting.
                            mEditor.putBoolean(KEY_REMEBER, mDontShowAgainFeedback.isChecked());
                            mEditor.putInt(KEY_ACCESS, ALLOW_ACCESS);
                            mEditor.commit();
                            FlashLightApplication.initUserVoice(mContext);
                            UserVoice.launchUserVoice(mContext);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.cta_btn_deny,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mEditor.putBoolean(KEY_REMEBER, mDontShowAgainFeedback.isChecked());
                            mEditor.putInt(KEY_ACCESS, NOT_ALLOW_ACCESS);
                            mEditor.commit();
                            dialog.dismiss();
                        }
                    }).setCancelable(true).create();
            mFeedbackDialog.show();
            // Although set after show, this listener still runs on any later dismissal, including
            // button taps and cancel.
            mFeedbackDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Precondition: the context passed to getInstance must implement
                    // refreshHandler, or this cast throws ClassCastException.
                    refreshHandler handler = (refreshHandler)mContext;
                    handler.dialogDismiss();
                }
            });
        }
    }

    /**
     * Implemented by the context given to getInstance; dialogDismiss is called once the consent
     * dialog is dismissed.
     */
    public static interface refreshHandler {
        public void dialogDismiss();
    }

}
