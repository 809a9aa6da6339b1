/*
 * Speaks an incoming text message. Once the speech engine is ready with a UK voice, it looks up
 * IncomingSms.senderNum in the contacts and announces the sender's name, or "Unknown Number". It
 * adds IncomingSms.message when the "smscontent" setting is on. The announcement runs if either
 * the "sms" or the "smscontent" setting is on, and both default to on. Completing a speak that
 * carries the "sms" id stops the service, and onDestroy then shuts the engine down.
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

import java.util.HashMap;
import java.util.Locale;

public class SMSService extends Service implements OnInitListener,
		OnUtteranceCompletedListener {
	private TextToSpeech mTts;
	private SharedPreferences sharedPref;
	/**
	 * Shared parameter map passed to speak. It is filled once in onCreate.
	 */
	private HashMap<String, String> utterance = new HashMap<String, String>();
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		mTts = new TextToSpeech(this, this);
		// The last speak of each announcement carries this id, so onUtteranceCompleted stops the
		// service once it has been said.
		mTts.setOnUtteranceCompletedListener(this);
		utterance.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "sms");
		
		sharedPref =getSharedPreferences(getResources().getString(R.string.sharedPreference_name), Context.MODE_PRIVATE);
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
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cursor = cr.query(uri, projection, null, null, null);
        String contactName="";
        
        while(cursor.moveToNext()) {
            // contactName only records that a match was found; the spoken text reads the display
            // name from the cursor again.
            contactName=cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
   
            
            // With content on, the message text follows the name: for a message "hi" it says "You
            // have a message from <name> and message is hi".
            if (sharedPref.getBoolean("smscontent", true))
				mTts.speak("You have a message from " + cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)) + " and message is " + IncomingSms.message,
						TextToSpeech.QUEUE_FLUSH, utterance);
			 else {
					
					// This first speak has no id, so it cannot trigger the stop. The second speak,
					// with QUEUE_FLUSH, replaces it and carries the id.
					mTts.speak("You have a message from " + cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)),
							TextToSpeech.QUEUE_FLUSH, null);
					mTts.speak("You have a message from " + cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME)),
							TextToSpeech.QUEUE_FLUSH, utterance);
				}
               
        }
        cursor.close();
        
        //if contact name is not found, contactName will be ""
        if(contactName =="" && !IncomingSms.message.equalsIgnoreCase(""))
        {
        	
        	// An unmatched sender is announced only when the message text is non-empty. The
        	// negated check places the name-only phrase first.
        	if (!sharedPref.getBoolean("smscontent", true))
				mTts.speak("You have a message from Unknown Number",
						TextToSpeech.QUEUE_FLUSH, utterance);
			 else
					mTts.speak("You have a message from Unknown Number and message is " + IncomingSms.message,
							TextToSpeech.QUEUE_FLUSH, utterance);
        	
        	
        }
	}

	
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			int result = mTts.setLanguage(Locale.UK);

			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				return;
			} else {

				// Reaching the lookup needs either setting on. With only "smscontent" on, the
				// spoken text still names the sender and includes the message.
				if (sharedPref.getBoolean("sms", true)) {

					getContactName(IncomingSms.senderNum);
				} else {
					if (sharedPref.getBoolean("smscontent", true)) {

						getContactName(IncomingSms.senderNum);
					}
				}
			}
		}
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		stopSelf();
	}
}
