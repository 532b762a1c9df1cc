package com.teltario.flashlight.more;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The container MyViewManager stacks the status bar spacer and the page in.
 */
public class ColorfulLinearLayout extends LinearLayout {
    public ColorfulLinearLayout(Context context) {
        super(context);
    }
}
