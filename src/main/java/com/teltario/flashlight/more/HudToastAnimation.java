package com.teltario.flashlight.more;

import android.content.Context;
import android.widget.Toast;

import com.teltario.flashlight.R;

/**
 * Shown after the store page opens, asking for a rating.
 */
public class HudToastAnimation implements Runnable {
    private final Context mContext;

    public HudToastAnimation(Context context) {
        mContext = context;
    }

    @Override
    public void run() {
        Toast.makeText(mContext, R.string.hud_rate_msg, Toast.LENGTH_LONG).show();
    }
}
