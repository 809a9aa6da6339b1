package com.evnonix.incomingcaller.announcer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Receives an incoming SMS, keeps its sender and text for SMSService and restarts the service so
 * that every message is announced.
 */
public class IncomingSms extends BroadcastReceiver {

	static String senderNum = "";
	static String message = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A long message arrives in several parts; their texts are joined in order.
		SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		StringBuilder text = new StringBuilder();
		for (SmsMessage part : parts)
			text.append(part.getMessageBody());

		senderNum = parts[0].getOriginatingAddress();
		message = text.toString();

		Intent service_intent = new Intent(context, SMSService.class);
		context.stopService(service_intent);
		context.startService(service_intent);
	}
}
