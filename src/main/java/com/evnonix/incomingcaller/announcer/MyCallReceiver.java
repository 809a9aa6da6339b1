/*
 * Reacts to phone-state broadcasts. When a call rings with a number, it stores that number in a
 * static field for CallService and schedules a repeating alarm that drives AlarmReceiver. On idle
 * or off-hook, it cancels that alarm, clears crpt and stops CallService. The repeat counter shared
 * with AlarmReceiver is reset to 1 on every broadcast, so each new state starts a fresh count.
 */
package com.evnonix.incomingcaller.announcer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class MyCallReceiver extends BroadcastReceiver { 

	
	static int countRepeatSpeakingName = 1;
	
	private SharedPreferences sharedPref;
	Intent service_intent;
	/**
	 * Read by CallService.onInit. It holds whatever the latest broadcast carried, or "" for an
	 * unrecognised state.
	 */
	static String incomingNumber;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		sharedPref = context.getSharedPreferences(context.getResources().getString(R.string.sharedPreference_name), Context.MODE_PRIVATE);
		service_intent = new Intent(context, CallService.class);
		countRepeatSpeakingName = 1;

		if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			incomingNumber = intent.getStringExtra("incoming_number");
			

			// A ringing call with no number is not announced, and any running announcement is
			// stopped.
			if (TextUtils.isEmpty(incomingNumber)) {

				context.stopService(service_intent);
			} else {

				CallService.crpt = true;

				// Repeatedly trigger AlarmReceiver, which restarts the announcement
				Intent intent1 = new Intent(context, AlarmReceiver.class);
				// Request code 0 and the same target class make this the same PendingIntent that
				// the idle and off-hook branches rebuild in order to cancel it.
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context, 0, intent1, 0);
				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);

				// Each announcement gets 4000 ms on top of the chosen delay; for example, a
				// 2-second choice gives 6000 ms. The first alarm is due immediately.
				int delay = sharedPref.getInt("DelayInMilliSeconds", 0) + 4000;

				alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
						System.currentTimeMillis(),
						delay, pendingIntent);
			}
		} else if (intent.getStringExtra("state").equals(
				TelephonyManager.EXTRA_STATE_IDLE)) {
			incomingNumber = intent.getStringExtra("incoming_number");
			if (incomingNumber == "") {
				context.stopService(service_intent);
			} else {
				Intent intent1 = new Intent(context, AlarmReceiver.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context, 0, intent1, 0);
				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);
				CallService.crpt = false;
				context.stopService(service_intent);
			}
		}

		else if (intent.getStringExtra("state").equals(
				TelephonyManager.EXTRA_STATE_OFFHOOK)) {
			incomingNumber = intent.getStringExtra("incoming_number");
			if (incomingNumber == "") {

				context.stopService(service_intent);
			} else {
				CallService.crpt = false;
				Intent intent1 = new Intent(context, AlarmReceiver.class);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(
						context, 0, intent1, 0);
				AlarmManager alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);
				context.stopService(service_intent);
			}

		} else {
			incomingNumber = "";
			context.stopService(service_intent);

		}
		
		
	}
	
	
}
