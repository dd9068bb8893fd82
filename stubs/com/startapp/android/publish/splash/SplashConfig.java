package com.startapp.android.publish.splash;

import android.util.Log;

/**
 * Stand-in for the StartApp SDK's splash settings, which is not rebuilt here. It only logs the
 * call.
 */
public class SplashConfig {

	public enum Theme {
		DEEP_BLUE
	}

	public SplashConfig setTheme(Theme theme) {
		Log.i("SplashConfig", "setTheme " + theme);
		return this;
	}
}
