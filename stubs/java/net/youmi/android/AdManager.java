package net.youmi.android;

import android.content.Context;

/**
 * Stand-in for the offer-wall SDK's AdManager: init takes the app id and
 * secret; this stand-in talks to no ad service, so it keeps nothing.
 */
public class AdManager {

	public static AdManager getInstance(Context context) {
		return new AdManager();
	}

	public void init(String appId, String appSecret, boolean testMode) {
	}
}
