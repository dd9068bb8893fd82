package com.startapp.android.publish;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the StartApp SDK's entry point, which is not rebuilt here. It only logs the call.
 */
public class StartAppSDK {

	public static void init(Context context, String appId, boolean returnAds) {
		Log.i("StartAppSDK", "init " + appId);
	}
}
