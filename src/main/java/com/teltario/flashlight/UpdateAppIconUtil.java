/*
 * Asks the launcher to swap the app icon between on and off images by sending a broadcast. The
 * broadcast carries a shortcut intent for the main activity and a bitmap of the chosen drawable.
 * The drawable is loaded at the highest launcher density and turned into a bitmap first. If the
 * drawable cannot be loaded, the broadcast goes out without an icon.
 */
package com.teltario.flashlight;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public class UpdateAppIconUtil {

    public final String TAG = "UpdateAppIconUtil";
    public final boolean mUpdateAppIcon = true;
    public Context mContext;
    
    private boolean isEnableAnimationIcon = true; 
	public static final String EXTRA_ENABLE_ASUS_ANIMATION_ICON = "enable_asus_animation_icon";
	public static final String ACTION_UPDATE_APPLICATION_ICON = "com.teltario.intent.action.UPDATE_APPLICATION_ICON";

	public UpdateAppIconUtil(Context ctx)
	{
		mContext = ctx;
	}
    
	public void updateAppIcon(boolean isOn) {
		Intent shortcut = new Intent(mContext, FlashLightMainActivity.class);
		shortcut.setClassName("com.teltario.flashlight",
				"com.teltario.flashlight.FlashLightMainActivity");
		shortcut.setAction(Intent.ACTION_MAIN);

		Intent flashIntent = new Intent();
		flashIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
		// isEnableAnimationIcon is always true here, so the animation flag is always sent as
		// enabled.
		flashIntent.putExtra(EXTRA_ENABLE_ASUS_ANIMATION_ICON, isEnableAnimationIcon);

		Drawable flashIcon = null;
		Bitmap drawableIcon;
		int iconId;
		
		if (isOn)
			iconId = R.drawable.flashlight_on;
		else
			iconId = R.drawable.flashlight_off;
		

		flashIcon = getFullResIcon(iconId);
		
		// getFullResIcon returns null for a missing resource; the broadcast is still sent, but
		// without an icon extra.
		if (flashIcon != null)
		{
			drawableIcon = drawableToBitmap(flashIcon);
			flashIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, drawableIcon);
		}
		flashIntent.setAction(ACTION_UPDATE_APPLICATION_ICON);
		// The "duplicate" extra is false, so the shortcut is updated rather than added a second
		// time.
		flashIntent.putExtra("duplicate", false);
		mContext.sendBroadcast(flashIntent);
	}
	
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		// A BitmapDrawable hands back its own bitmap; any other drawable is drawn onto a new
		// ARGB_8888 bitmap at its intrinsic size.
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			bitmap = bitmapDrawable.getBitmap();
		}
		else {
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		return bitmap;
	}

	public Drawable getFullResIcon(int iconId) {
        Drawable d;

    		try {
    			// The drawable is loaded at DENSITY_XXXHIGH so the launcher gets the largest
    			// version available.
    			d = mContext.getResources().getDrawableForDensity(iconId, getLauncherLargeIconDensity());
    		} catch (Resources.NotFoundException e) {
    			d = null;
    		}    	
        return d;
    }
    
    private int getLauncherLargeIconDensity() {
    	return DisplayMetrics.DENSITY_XXXHIGH;
    }

}
