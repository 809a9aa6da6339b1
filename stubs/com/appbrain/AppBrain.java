/* Stand-in for the AppBrain ad SDK: it shows no ads. Only the members that the app calls. */
package com.appbrain;

import android.app.Activity;
import android.content.Context;

public class AppBrain {
	private static final AppBrain ADS = new AppBrain();

	public static void init(Context context) {
	}

	public static AppBrain getAds() {
		return ADS;
	}

	public boolean maybeShowInterstitial(Activity activity) {
		return false;
	}

	public boolean showInterstitial(Context context) {
		return false;
	}
}
