/* Stand-in for the StartApp ad SDK's splash: it shows none. */
package com.startapp.android.publish;

import android.app.Activity;
import android.os.Bundle;

public class StartAppAd {
	public static void showSplash(Activity activity, Bundle savedInstanceState) {
	}
}
