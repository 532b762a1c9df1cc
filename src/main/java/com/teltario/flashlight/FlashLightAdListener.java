/*
 * Logs each lifecycle callback of an AdMob ad with a label for the ad type, so banner and
 * interstitial events can be told apart in the "adtrace" log. Failure codes are turned into short
 * readable reasons before they are logged.
 */
package com.teltario.flashlight;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * Ad listener for Google AdMob.
 *
 */
public class FlashLightAdListener extends AdListener {
	private static String TAG = "adtrace";
	
	public static String mBannerAd = "BannerAd";
	public static String mInterstitialAd = "InterstitialAd";
	private String mAdType = mBannerAd;
	private Context mContext;
	
	public FlashLightAdListener(Context ctx, String ad_type){
		mContext = ctx;
		// The label comes from the caller; mBannerAd and mInterstitialAd are the two labels
		// defined here.
		mAdType = ad_type;
	}
	
	
    @Override
    public void onAdLoaded() {
       Log.i(TAG, mAdType+" onAdLoaded()");
    }
 
    @Override
    public void onAdFailedToLoad(int errorCode) {
       String errorReason = "";
       
       // Only four codes get a reason; any other code logs an empty reason.
       switch(errorCode) {
          case AdRequest.ERROR_CODE_INTERNAL_ERROR:
             errorReason = "Internal error";
             break;
          case AdRequest.ERROR_CODE_INVALID_REQUEST:
             errorReason = "Invalid request";
             break;
          case AdRequest.ERROR_CODE_NETWORK_ERROR:
             errorReason = "Network Error";
             break;
          case AdRequest.ERROR_CODE_NO_FILL:
             errorReason = "No fill";
             break;
       }
       
       Log.i(TAG, mAdType+String.format(" onAdFailedToLoad(%s)", errorReason));
    }

    @Override
    public void onAdOpened() {
       Log.i(TAG, mAdType+" onAdOpened()");
    }
 
    @Override
    public void onAdClosed() {
       Log.i(TAG, mAdType+" onAdClosed()");
    }
 
    @Override
    public void onAdLeftApplication() {
       Log.i(TAG, mAdType+" onAdLeftApplication()");
    }
}
