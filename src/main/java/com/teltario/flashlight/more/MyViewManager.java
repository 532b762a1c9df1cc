/*
 * Prepares a content view for preference-style screens, turning on the up arrow in the action bar.
 * Before Lollipop, when the window has a translucent status bar, the inflated layout is wrapped in
 * a vertical ColorfulLinearLayout. A main-colored TextView sits above it, as tall as the status
 * bar plus the action bar, so the content starts below both bars. Otherwise the inflated view is
 * returned as is. The wrapper and spacer are held in static fields.
 */
package com.teltario.flashlight.more;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.flashlight.R;

public class MyViewManager {
    private static ColorfulLinearLayout mLinearLayout = null;
    private static TextView mColorFulTv = null;

    public static View setPrefView(final Activity activity, final int layoutResID) {
        setActionBarType(activity.getActionBar());
        // mLinearLayout serves only as the parent for layout params, with attachToRoot false; it
        // is null until a wrap has happened.
        View view = activity.getLayoutInflater().inflate(layoutResID, mLinearLayout, false);
        if (isColorfulTextViewNeed()) {
            view = updateColorfulBarPref(activity.getApplicationContext(), activity.getWindow(),
                    view);
        }
        return view;
    }

    private static void setActionBarType(ActionBar actionBar) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(false);
        }
    }

    private static View updateColorfulBarPref(Context context, Window win, View view) {
        if (isTranslucent(win)) {
            mLinearLayout = null;
            mColorFulTv = null;
            // Both fields are cleared just above, so a fresh wrapper and spacer are built on every
            // call, tied to the given context.
            if (mLinearLayout == null) {
                mLinearLayout = new ColorfulLinearLayout(context);
                mLinearLayout.setOrientation(LinearLayout.VERTICAL);
            }
            if (mColorFulTv == null) {
                mColorFulTv = new TextView(context);
                // For example, a 25 px status bar and a 56 px action bar give an 81 px spacer.
                mColorFulTv.setHeight(getStatusBarHeight(context) + getActionBarHeight(context));
                mColorFulTv.setBackgroundColor(context.getResources().getColor(R.color.main_color));
            }

            mLinearLayout.removeAllViews();
            mLinearLayout.addView(mColorFulTv);
            mLinearLayout.addView(view);
            // Detaches the wrapper from any earlier parent so the caller can add it to a new one.
            if (mLinearLayout.getParent() != null) {
                ((ViewGroup)mLinearLayout.getParent()).removeView(mLinearLayout);
            }
            view = mLinearLayout;
        }
        return view;
    }

    @SuppressLint("InlinedApi")
    private static boolean isTranslucent(Window win) {
        return (win.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    private static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform dimen by name; when it is not found, the height counts as 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private static int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        context.getTheme()
                .resolveAttribute(android.R.attr.actionBarSize, tv, true);

        // Resolves the theme's actionBarSize attribute to its dimension resource and returns that
        // size in pixels.
        return context.getResources().getDimensionPixelSize(tv.resourceId);
    }

    public static boolean isColorfulTextViewNeed() {
        // The translucent-bar wrapping applies only below API 21.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

}
