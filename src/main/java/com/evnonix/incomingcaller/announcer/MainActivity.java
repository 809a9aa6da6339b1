/*
 * Main screen that turns the caller, SMS-sender and SMS-content announcements on or off, and picks
 * how often and how far apart call announcements repeat. Every choice is stored in the named
 * shared preferences that CallService, SMSService, MyCallReceiver and AlarmReceiver read. onCreate
 * sets up the ad libraries and the banner, loads the preferences, paints each toggle from its
 * stored value and routes all clicks to onClick. onClick flips a boolean key or opens one of two
 * single-choice dialogs. Each dialog writes both the chosen index, which preselects the item next
 * time, and the derived value the other classes read. Back opens a menu instead of leaving.
 */
package com.evnonix.incomingcaller.announcer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class MainActivity extends Activity implements OnClickListener {


	private SharedPreferences sharedPref;
	private Editor prefEditor;
	private Button btnCall, btnSMS, menusetting,btnSMScontent;
	private TextView tv_RepeatSpeaking, tv_DelayInRepeatSpeaking;

	/**
	 * Shared by both choice dialogs. Each one assigns it before showing, so a click dismisses the
	 * dialog that is currently open.
	 */
	AlertDialog levelDialog;
	
	private com.google.android.gms.ads.AdView adView;
	private com.google.android.gms.ads.AdRequest adrequest;
	public InterstitialAd interstitialAd;
	
	/**
	 * Static, so it keeps its value while the process lives. onClick raises it once for every
	 * click on any registered view.
	 */
	public static int count = 1;

	/**
	 * Item index maps to whole seconds: index n stores n*1000 in DelayInMilliSeconds. For example,
	 * " 3 seconds " at index 3 stores 3000, and because MyCallReceiver adds 4000, announcements
	 * then repeat every 7000 ms.
	 */
	private void DelaySpeakingOption() {
		CharSequence[] items = { " No delay ", " 1 second ", " 2 seconds ",
				" 3 seconds ", " 4 seconds " };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Delay between announcements");
		// The stored index preselects the current choice. With no stored value, "No delay" is
		// checked, matching the 0 ms default that MyCallReceiver reads.
		builder.setSingleChoiceItems(items,
				sharedPref.getInt("DelaySpeakingOption", 0),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case 0:
							prefEditor = sharedPref.edit();
							prefEditor.putInt("DelaySpeakingOption", which);
							prefEditor.putInt("DelayInMilliSeconds", 0);
							// commit writes synchronously, so the value is saved before the dialog
							// is dismissed.
							prefEditor.commit();
							
							break;
						case 1:
							prefEditor = sharedPref.edit();
							prefEditor.putInt("DelaySpeakingOption", which);
							prefEditor.putInt("DelayInMilliSeconds", 1000);
							prefEditor.commit();
							
							break;

						case 2:
							prefEditor = sharedPref.edit();
							prefEditor.putInt("DelaySpeakingOption", which);
							prefEditor.putInt("DelayInMilliSeconds", 2000);
							prefEditor.commit();
							
							break;
						case 3:
							prefEditor = sharedPref.edit();
							prefEditor.putInt("DelaySpeakingOption", which);
							prefEditor.putInt("DelayInMilliSeconds", 3000);
							prefEditor.commit();
							
							break;
						case 4:
							prefEditor = sharedPref.edit();
							prefEditor.putInt("DelaySpeakingOption", which);
							prefEditor.putInt("DelayInMilliSeconds", 4000);
							prefEditor.commit();
							
							break;
						}

						levelDialog.dismiss();
					}

				});

		levelDialog = builder.create();
		levelDialog.show();

	}

	/**
	 * Index 0 stores 100 as RepeatSpeakCount, the same value AlarmReceiver falls back to, so
	 * "Continuously Announce" means up to 100 restarts per ring. Indexes 1 to 6 store exactly that
	 * count.
	 */
	private void RepeatSpeakingOption() {
		CharSequence[] items = { " Continuously Announce ", " 1 ", " 2 ",
				" 3 ", " 4 ", " 5 ", " 6 " };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Repeat In Caller Name");
		builder.setSingleChoiceItems(items,
				sharedPref.getInt("RepeatSpeakingOption", 0),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						switch (which) {
						case 0:
							prefEditor = sharedPref.edit();
							prefEditor.putInt("RepeatSpeakingOption", which);
							prefEditor.putInt("RepeatSpeakCount", 100);
							prefEditor.commit();
							break;
						case 1:
							prefEditor = sharedPref.edit();
							prefEditor.putInt("RepeatSpeakingOption", which);
							prefEditor.putInt("RepeatSpeakCount", 1);
							prefEditor.commit();
							break;

						case 2:
							prefEditor = sharedPref.edit();
							prefEditor.putInt("RepeatSpeakingOption", which);
							prefEditor.putInt("RepeatSpeakCount", 2);
							prefEditor.commit();
							break;
						case 3:
							prefEditor = sharedPref.edit();
							prefEditor.putInt("RepeatSpeakingOption", which);
							prefEditor.putInt("RepeatSpeakCount", 3);
							prefEditor.commit();
							break;
						case 4:
							prefEditor = sharedPref.edit();
							prefEditor.putInt("RepeatSpeakingOption", which);
							prefEditor.putInt("RepeatSpeakCount", 4);
							prefEditor.commit();
							break;
						case 5:
							prefEditor = sharedPref.edit();
							prefEditor.putInt("RepeatSpeakingOption", which);
							prefEditor.putInt("RepeatSpeakCount", 5);
							prefEditor.commit();
							break;
						case 6:
							prefEditor = sharedPref.edit();
							prefEditor.putInt("RepeatSpeakingOption", which);
							prefEditor.putInt("RepeatSpeakCount", 6);
							prefEditor.commit();
							break;
						}

						levelDialog.dismiss();
					}

				});

		levelDialog = builder.create();
		levelDialog.show();

	}

	protected void FunctionLongClickOptions() {

		// The which checks below rely on this item order, so adding or reordering items means
		// updating them too.
		CharSequence[] Options = { "Rate", "More Free Apps", "Share Me", "Exit" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setItems(Options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The 'which' argument contains the index position
				// of the selected item

				String pkgName = getApplicationContext().getPackageName();

				if (which == 0) {
					try {
						// market: URIs need a store app. Without one, ActivityNotFoundException is
						// caught and only logged, so the tap has no visible effect.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + pkgName)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else if (which == 1) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://search?q=pub:ExamplePublisher"));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else if (which == 2) {
					// Shares the store page link as plain text through the system chooser.
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"Incoming Caller Announcer");
					intent.putExtra(android.content.Intent.EXTRA_TEXT,
							"https://play.google.com/store/apps/details?id="
									+ pkgName);
					MainActivity.this.startActivity(Intent.createChooser(intent,
							"Share via"));
				} else if (which == 3) {
					// The activity finishes first, and the interstitial is shown with the
					// application context, so it does not rely on this activity.
					finish();
					AppBrain.getAds().showInterstitial(getApplicationContext());
				}

			}
		});
		builder.create().show();
	}

	@Override
	public void onBackPressed() {

		// Back never closes the screen directly; leaving goes through the Exit item of this menu.
		FunctionLongClickOptions();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnCall) {

			// Each toggle reads its current value with a default of true, so a never-set key
			// counts as on and the first tap turns it off. The button image is then updated to
			// match.
			if (sharedPref.getBoolean("call", true)) {

				prefEditor = sharedPref.edit();
				prefEditor.putBoolean("call", false);
				prefEditor.commit();
				btnCall.setBackgroundResource(R.drawable.off);
			} else {

				prefEditor = sharedPref.edit();
				prefEditor.putBoolean("call", true);
				prefEditor.commit();
				btnCall.setBackgroundResource(R.drawable.on);

			}

		}

		if (v.getId() == R.id.btnSMS) {

			if (sharedPref.getBoolean("sms", true)) {

				prefEditor = sharedPref.edit();
				prefEditor.putBoolean("sms", false);
				prefEditor.commit();
				btnSMS.setBackgroundResource(R.drawable.off);
			} else {
				prefEditor = sharedPref.edit();
				prefEditor.putBoolean("sms", true);
				prefEditor.commit();
				btnSMS.setBackgroundResource(R.drawable.on);
			}

		}
		
		if (v.getId() == R.id.btnContentSMS) {

			if (sharedPref.getBoolean("smscontent", true)) {

				prefEditor = sharedPref.edit();
				prefEditor.putBoolean("smscontent", false);
				prefEditor.commit();
				btnSMScontent.setBackgroundResource(R.drawable.off);
			} else {
				prefEditor = sharedPref.edit();
				prefEditor.putBoolean("smscontent", true);
				prefEditor.commit();
				btnSMScontent.setBackgroundResource(R.drawable.on);
			}

		}

		if (v.getId() == R.id.textViewRepeat) {
			RepeatSpeakingOption();
		}
		if (v.getId() == R.id.textViewDelay) {
			DelaySpeakingOption();
		}
		if (v.getId() == R.id.button1) {
			
			startActivity(new Intent(this,EditPreferences.class));
		}
		// Runs for every routed click, including the ones that open a dialog.
		count++;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The ad libraries are initialised before setContentView, and the banner lookup below
		// needs the layout to be set first.
		AppBrain.init(this);

		StartAppSDK.init(this , "YOUR_STARTAPP_APP_ID", true);
		StartAppAd.showSplash(this,savedInstanceState);
		setContentView(R.layout.activity_main);
		
		
		// Look up the AdView as a resource and load a request.
		adView = findViewById(R.id.adView);
		adrequest = new AdRequest.Builder().build();
		adView.loadAd(adrequest);
	      
	      interstitialAd = new InterstitialAd(this);
	      interstitialAd.setAdUnitId(getString(R.string.interstitial_id));
	      
	      interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
	          @Override
	          public void onAdLoaded() {
	          }
	          
	          // Reload the interstitial once it has been dismissed
	          @Override
	          public void onAdClosed() {
	              
	              // The first load happens at the end of creation; this request keeps one loaded
	              // after each close.
	              interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
	          }
	          
	          @Override
	          public void onAdFailedToLoad(int errorCode) {
	          }
	      });
	      interstitialAd.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());

		// Must be loaded before the toggles are painted below and before any click, because every
		// handler reads it.
		sharedPref = getSharedPreferences(
				getResources().getString(R.string.sharedPreference_name),
				Context.MODE_PRIVATE);

		btnSMScontent = findViewById(R.id.btnContentSMS);
		btnCall = findViewById(R.id.btnCall);
		btnSMS = findViewById(R.id.btnSMS);
		menusetting = findViewById(R.id.button1);
		tv_RepeatSpeaking = findViewById(R.id.textViewRepeat);
		tv_DelayInRepeatSpeaking = findViewById(R.id.textViewDelay);

		// The default of true here matches the defaults in onClick and in the services, so an
		// untouched toggle shows as on.
		if (sharedPref.getBoolean("call", true)) {
			btnCall.setBackgroundResource(R.drawable.on);

		} else {
			btnCall.setBackgroundResource(R.drawable.off);
		}

		if (sharedPref.getBoolean("sms", true)) {
			btnSMS.setBackgroundResource(R.drawable.on);

		} else {
			btnSMS.setBackgroundResource(R.drawable.off);
		}
		if (sharedPref.getBoolean("smscontent", true)) {
			btnSMScontent.setBackgroundResource(R.drawable.on);

		} else {
			btnSMScontent.setBackgroundResource(R.drawable.off);
		}

		// Every listener is this activity, so onClick tells the views apart by id.
		btnCall.setOnClickListener(this);
		btnSMS.setOnClickListener(this);
		btnSMScontent.setOnClickListener(this);
		tv_RepeatSpeaking.setOnClickListener(this);
		tv_DelayInRepeatSpeaking.setOnClickListener(this);
		menusetting.setOnClickListener(this);
	}

}
