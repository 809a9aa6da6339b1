/*
 * Sends broadcasts to the app's receivers under Robolectric and checks what the services they
 * start say. A content provider registered as the Contacts authority answers number lookups.
 * broadcast() delivers an intent and drains the main looper, tick() fires the next scheduled
 * alarm, and spoken() builds the service the app queued, completes text-to-speech init by hand and
 * returns the last spoken text. Call tests ring and tick; SMS tests encode PDUs and send them as
 * SMS_RECEIVED. Preferences committed before a broadcast choose what is announced.
 */
package com.evnonix.incomingcaller.announcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Callers and SMS senders announced through the receivers the manifest registers. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {
	/**
	 * Only ANNA has a contact name in Device; STRANGER looks up to an empty cursor.
	 */
	private static final String ANNA = "5550001", STRANGER = "5550002";

	/** The phone's own parts: Contacts knows one number, and every media file is audio. */
	public static class Device extends ContentProvider {
		/**
		 * The last cursor that query returned, kept so a test can check that the app closed it
		 * after reading the name.
		 */
		static Cursor lookedUp;

		/**
		 * Answers a one-column cursor with the name "Anna" when the last path segment equals ANNA,
		 * and with no rows for any other number.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { PhoneLookup.DISPLAY_NAME });
			if (uri.getLastPathSegment().equals(ANNA))
				cursor.addRow(new Object[] { "Anna" });
			return lookedUp = cursor;
		}

		/**
		 * Every URI reports an audio type, including the media URIs that MainScreenTest routes
		 * here.
		 */
		@Override
		public String getType(Uri uri) {
			return "audio/ogg";
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs;
	/**
	 * Set by spoken() to the service it last ran, so a test can check afterwards whether that
	 * service stopped itself.
	 */
	private Service service;

	@Before
	public void setUp() {
		// Registering the provider under the Contacts authority sends the app's PhoneLookup
		// queries to Device.query.
		Robolectric.buildContentProvider(Device.class).create("com.android.contacts");
		// Makes the shadow engine report UK English as available.
		ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
		prefs = app.getSharedPreferences(app.getString(R.string.sharedPreference_name), Context.MODE_PRIVATE);
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// sendBroadcast only queues the delivery; idling the main looper runs the receivers before
		// the test reads their effects.
		ShadowLooper.idleMainLooper();
	}

	private void phone(String state, String number) {
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
	}

	/** Runs the service the app started, as Android would, and returns what its engine said. */
	private String spoken(Class<? extends Service> expected) {
		// Pops the oldest started-service intent, so each call consumes one start, and checks that
		// it targets the expected service class.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		service = Robolectric.buildService(expected, started).create().startCommand(0, 1).get();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The test calls the init listener itself with SUCCESS so the service's speaking path
		// runs; getLastSpokenText is null when nothing was spoken.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return shadowOf(tts).getLastSpokenText();
	}

	private ScheduledAlarm alarm() {
		// Null when no alarm is scheduled, which answeredOrEndedCallStopsTheAnnouncement relies
		// on.
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
	}

	private void tick() throws Exception {
		// Fires the alarm's PendingIntent by hand, then idles so whatever it starts is queued
		// before spoken() reads it.
		alarm().operation.send();
		ShadowLooper.idleMainLooper();
	}

	/** Rings, then fires one alarm tick. */
	private String ring(String number) throws Exception {
		phone(TelephonyManager.EXTRA_STATE_RINGING, number);
		tick();
		return spoken(CallService.class);
	}

	@Test
	public void ringingAnnouncesTheCallerOnEachTick() throws Exception {
		// With a 2000 ms delay and a repeat count of 2, the test expects a repeating alarm of 6000
		// ms.
		prefs.edit().putInt("DelayInMilliSeconds", 2000).putInt("RepeatSpeakCount", 2).commit();
		assertEquals("Anna is calling you.", ring(ANNA));
		assertTrue(Device.lookedUp.isClosed());
		assertEquals(6000, alarm().getIntervalMs());
		assertEquals("An UnKnown is calling you.", ring(STRANGER));
		// This extra tick still starts CallService, but the one after it starts nothing, so the
		// ticks stop producing announcements.
		tick();
		assertEquals(CallService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		tick();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void callSwitchOffSaysNothing() throws Exception {
		prefs.edit().putBoolean("call", false).commit();
		assertNull(ring(ANNA));
	}

	@Test
	public void answeredOrEndedCallStopsTheAnnouncement() throws Exception {
		// Both answering (off-hook) and hanging up (idle) are checked, each after a fresh ring.
		for (String state : new String[] { TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE }) {
			ring(ANNA);
			phone(state, ANNA);
			assertNull(alarm());
			// The static flag crpt is expected to be reset once the call leaves the ringing state.
			assertFalse(CallService.crpt);
			assertEquals(CallService.class.getName(),
					shadowOf(app).getNextStoppedService().getComponent().getClassName());
		}
	}

	/** An SMS-DELIVER PDU as the radio hands it on: no SMSC, national sender, 7-bit text. */
	private static byte[] pdu(String from, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.write(0x04);
		out.write(from.length());
		out.write(0x81);
		// Packs the sender's digits two per byte with the first digit in the low nibble; for
		// "5550001" this writes 0x55, 0x05, 0x00, 0xF1, the last byte padded with 0xF because the
		// length is odd.
		for (int i = 0; i < from.length(); i += 2)
			out.write((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF) << 4 | from.charAt(i) - '0');
		out.write(0);
		out.write(0);
		out.write(new byte[] { 0x62, 0x21, 0x61, 0, 0, 0, 0 }, 0, 7);
		// The length written is the number of characters, one septet each.
		out.write(text.length());
		int bits = 0, septets = 0;
		for (char c : text.toCharArray()) {
			// Each character's code goes in as a 7-bit septet at the current bit offset; for "He",
			// 'H' (72) waits with 7 bits pending, then 'e' (101) shifted by 7 makes 13000, whose
			// low byte 200 is written, leaving 50 with 6 bits pending.
			septets |= c << bits;
			for (bits += 7; bits >= 8; bits -= 8, septets >>= 8)
				out.write(septets & 0xFF);
		}
		// Flushes the bits still pending after the last character as a final partial byte.
		if (bits > 0)
			out.write(septets);
		return out.toByteArray();
	}

	private String sms(String from, String... parts) {
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++)
			pdus[i] = pdu(from, parts[i]);
		// One PDU per part, with format 3gpp, so getMessagesFromIntent returns the parts in order
		// and IncomingSms joins their texts.
		broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus).putExtra("format", "3gpp"));
		// IncomingSms stops SMSService before starting it again, so the stop is checked first.
		assertEquals(SMSService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		return spoken(SMSService.class);
	}

	@Test
	public void smsAnnouncesSenderAndText() {
		assertEquals("You have a message from Anna and message is See you at ten", sms(ANNA, "See you ", "at ten"));
		assertEquals("You have a message from Unknown Number and message is Hello", sms(STRANGER, "Hello"));
		prefs.edit().putBoolean("smscontent", false).commit();
		assertEquals("You have a message from Anna", sms(ANNA, "Hi"));
		// Lets the service finish after speaking, so the next line can see that it stopped itself.
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(service).isStoppedBySelf());
		prefs.edit().putBoolean("sms", false).commit();
		// With SMS announcements off the receiver still restarts the service, but nothing is
		// spoken.
		assertNull(sms(ANNA, "Hi"));
	}
}
