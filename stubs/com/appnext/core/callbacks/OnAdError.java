package com.appnext.core.callbacks;

/**
 * Stand-in for the Appnext SDK's load error callback, which is not rebuilt here.
 */
public interface OnAdError {

	void adError(String error);
}
