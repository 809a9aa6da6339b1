/*
 * Restarts CallService on each alarm scheduled by MyCallReceiver, so the caller is announced again
 * until the shared counter passes the stored repeat limit.
 */
package com.evnonix.incomingcaller.announcer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class AlarmReceiver extends BroadcastReceiver {
	
	private SharedPreferences sharedPref;
	Intent service_intent;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		sharedPref =context.getSharedPreferences(context.getResources().getString(R.string.sharedPreference_name), Context.MODE_PRIVATE);
		
		service_intent = new Intent(context, CallService.class);
		
		// With a limit of 2, the counter goes from 1 to 2 and then from 2 to 3, giving two
		// restarts. The default of 100 serves as the continuous setting.
		if (MyCallReceiver.countRepeatSpeakingName <= sharedPref.getInt("RepeatSpeakCount", 100))

		{
			MyCallReceiver.countRepeatSpeakingName++;
			context.stopService(service_intent);
			context.startService(service_intent);
		}
	}
}
