/*
 * Announces an incoming caller by speech. On creation it starts a text-to-speech engine. Once the
 * engine reports ready, it sets a UK voice and, if the "call" setting is on (default on), looks up
 * MyCallReceiver.incomingNumber in the contacts. It then speaks the matching display name, or a
 * generic phrase when no contact matches. AlarmReceiver restarts it, and the static crpt flag, set
 * by MyCallReceiver, tells a running announcement whether the call is still ringing.
 */
package com.evnonix.incomingcaller.announcer;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.speech.tts.TextToSpeech.OnUtteranceCompletedListener;

import java.util.Locale;

public class CallService extends Service implements OnInitListener,
		OnUtteranceCompletedListener {
	private TextToSpeech mTts;
	private SharedPreferences sharedPref;
	static boolean crpt = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Passing this as the listener makes onInit the entry point for speaking, so nothing is
		// said before the engine is ready.
		mTts = new TextToSpeech(this, this);

		sharedPref = getSharedPreferences(
				getResources().getString(R.string.sharedPreference_name),
				Context.MODE_PRIVATE);

	}

	@Override
	public void onDestroy() {
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		super.onDestroy();
	}

	public void getContactName(String phoneNumber) {

		ContentResolver cr = getContentResolver();
		Uri uri = Uri.withAppendedPath(
				ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));
		String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME };
		Cursor cursor = cr.query(uri, projection, null, null, null);
		String contactName = "";

		while (cursor.moveToNext()) {
			contactName = cursor.getString(cursor
					.getColumnIndex(PhoneLookup.DISPLAY_NAME));

			// crpt is false once the call has been answered or has ended, so the service asks for
			// its own stop before speaking.
			if (crpt != true) {
				Intent service_intent = new Intent(CallService.this,
						CallService.class);
				stopService(service_intent);
			}
			// QUEUE_FLUSH drops whatever is still queued, so each matching row replaces the
			// previous one.
			mTts.speak(
					cursor.getString(cursor
							.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME))
							+ " is calling you.", TextToSpeech.QUEUE_FLUSH,
					null);
		}
		cursor.close();

		// if contact name is not found, contactName will be ""
		if (!phoneNumber.equalsIgnoreCase("")
				&& contactName == "") {
			if (crpt != true) {
				Intent service_intent = new Intent(CallService.this,
						CallService.class);
				stopService(service_intent);
			}
			mTts.speak("An UnKnown is calling you.",
					TextToSpeech.QUEUE_FLUSH, null);
			

		}
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			int result = mTts.setLanguage(Locale.UK);

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				// Without usable UK voice data, nothing is announced.
				return;
			} else {

				if (sharedPref.getBoolean("call", true)) {
					getContactName(MyCallReceiver.incomingNumber);
				}
			}
		}

	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		stopSelf();
	}
}
