package com.appnext.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appnext.core.callbacks.OnAdError;

/**
 * Stand-in for the Appnext SDK's interstitial, which is not rebuilt here. It logs each call and
 * reaches no ad network: no ad is ever loaded, and loadAd reports a load error later, on the main
 * thread, to the error callback if one is set by then.
 */
public class Interstitial {

	private static final String TAG = "Interstitial";
	private OnAdError onAdError;

	public Interstitial(Context context, String placementId) {
		Log.i(TAG, "new Interstitial " + placementId);
	}

	public void setOnAdErrorCallback(OnAdError onAdError) {
		Log.i(TAG, "setOnAdErrorCallback");
		this.onAdError = onAdError;
	}

	public boolean isAdLoaded() {
		Log.i(TAG, "isAdLoaded false");
		return false;
	}

	public void showAd() {
		Log.i(TAG, "showAd");
	}

	public void loadAd() {
		Log.i(TAG, "loadAd");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (onAdError != null) {
					Log.i(TAG, "adError");
					onAdError.adError("No ad network");
				}
			}
		});
	}
}
