/*
 * Settings screen built from the preferences XML, whose chosen sounds are copied into the system's
 * default ringtone, notification and alarm sounds. Both onPause and onResume read the keys
 * "ringtone", "notification" and "alarm" from the default shared preferences, parse each stored
 * string as a URI and write it with RingtoneManager. Leaving with back first gives the ad library
 * a chance to show an interstitial.
 */
package com.evnonix.incomingcaller.announcer;

import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.appbrain.AppBrain;

public class EditPreferences extends PreferenceActivity{
	/**
	 * Gives the ad library a chance to show an interstitial, then closes the screen.
	 */
	@SuppressWarnings("deprecation")
	
	@Override
	public void onBackPressed() 
	{
	    AppBrain.getAds().maybeShowInterstitial(this);
	    finish();
	}


 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference widgets save into the default shared preferences, which is where onPause
        // and onResume read the sound keys, not the named file that the other screens use.
        addPreferencesFromResource(R.xml.preferences);
 }
    @Override
    protected void onPause() {
		 // The same copy runs on pause and on resume, so the system defaults follow the stored
		 // choices both when the screen is left and when it is shown again. A sound never chosen
		 // leaves the system's own in place.
		 super.onPause(); 
		
		 SharedPreferences customSharedPreference = 
				 PreferenceManager.getDefaultSharedPreferences(this);

		  Uri myRingtone; 
		  myRingtone = 
		      Uri.parse(customSharedPreference.getString("ringtone", "<unset>"));  
		 
		  // The "<unset>" fallback only keeps parse from receiving null. The contains check alone
		  // decides whether anything is written.
		  if (customSharedPreference.contains("ringtone"))
		    RingtoneManager.setActualDefaultRingtoneUri(
		    getApplicationContext(),
		    RingtoneManager.TYPE_RINGTONE, 
		    myRingtone);
		  
		  Uri myNotification;     
		  myNotification = 
		      Uri.parse(customSharedPreference.getString("notification", "<unset>"));  
		  if (customSharedPreference.contains("notification"))
		    RingtoneManager.setActualDefaultRingtoneUri(
		    getApplicationContext(),
		    RingtoneManager.TYPE_NOTIFICATION, 
		    myNotification);   
		  
		  Uri myAlarm; 
		  myAlarm = 
		      Uri.parse(customSharedPreference.getString("alarm", "<unset>"));  
		  if (customSharedPreference.contains("alarm"))
		    RingtoneManager.setActualDefaultRingtoneUri(
		    getApplicationContext(),
		    RingtoneManager.TYPE_ALARM, 
		    myAlarm); 
 }

@Override
protected void onResume() {
	 super.onResume();
		
	 SharedPreferences customSharedPreference = 
			 PreferenceManager.getDefaultSharedPreferences(this);
	  Uri myRingtone; 
	  myRingtone = 
	      Uri.parse(customSharedPreference.getString("ringtone", "<unset>"));  
	 
	  // An empty stored string still passes the contains check and is written as an empty URI,
	  // because only the presence of the key is tested.
	  if (customSharedPreference.contains("ringtone"))
	    RingtoneManager.setActualDefaultRingtoneUri(
	    getApplicationContext(),
	    RingtoneManager.TYPE_RINGTONE, 
	    myRingtone);
	  
	  Uri myNotification;     
	  myNotification = 
	      Uri.parse(customSharedPreference.getString("notification", "<unset>"));  
	  if (customSharedPreference.contains("notification"))
	    RingtoneManager.setActualDefaultRingtoneUri(
	    getApplicationContext(),
	    RingtoneManager.TYPE_NOTIFICATION, 
	    myNotification);   
	  
	  Uri myAlarm; 
	  myAlarm = 
	      Uri.parse(customSharedPreference.getString("alarm", "<unset>"));  
	  if (customSharedPreference.contains("alarm"))
	    RingtoneManager.setActualDefaultRingtoneUri(
	    getApplicationContext(),
	    RingtoneManager.TYPE_ALARM, 
	    myAlarm); 
	  
	 }

}
