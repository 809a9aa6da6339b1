/*
 * Launches the app's screens under Robolectric and checks them against shared preferences and
 * Android system settings. launch() resolves the launcher activity from the package manager and
 * brings it up, and tests then click its views or press back and read the dialogs, preferences,
 * background images or started intents that result. The main-screen buttons flip stored on/off
 * flags. The repeat and delay dialogs store both the chosen row and a derived count or delay. The
 * preferences screen writes sound choices into the system settings. The back menu opens store
 * links, a share chooser or ends the activity.
 */
package com.evnonix.incomingcaller.announcer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.provider.Settings;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen, its dialogs, the sound settings and the back menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = app.getSharedPreferences(app.getString(R.string.sharedPreference_name), Context.MODE_PRIVATE);
	}

	/** Starts the launcher activity that the manifest names. */
	private MainActivity launch() throws Exception {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws if the manifest's launcher is not a MainActivity, so the test fails
		// rather than driving another screen.
		Class<? extends MainActivity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(MainActivity.class);
		// setup() runs create, start and resume, so the views are laid out and clickable when this
		// returns.
		return Robolectric.buildActivity(main, launcher).setup().get();
	}

	private static int image(Button button) {
		// The drawable resource the button's background was loaded from, which tells the on and
		// off images apart.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	private AlertDialog clickForDialog(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void mainScreenShowsFlagsAndSwitchesFlipThem() throws Exception {
		// Committed before launch so the screen must read it at start-up; the keys left unset are
		// expected to show as on.
		prefs.edit().putBoolean("sms", false).commit();
		MainActivity activity = launch();
		int[] ids = { R.id.btnCall, R.id.btnSMS, R.id.btnContentSMS };
		String[] keys = { "call", "sms", "smscontent" };
		boolean[] shown = { true, false, true };
		for (int i = 0; i < ids.length; i++) {
			Button button = activity.findViewById(ids[i]);
			assertEquals(shown[i] ? R.drawable.on : R.drawable.off, image(button));
			button.performClick();
			// Reading with a default of true means an unstored key counts as on.
			assertEquals(!shown[i], prefs.getBoolean(keys[i], true));
			assertEquals(shown[i] ? R.drawable.off : R.drawable.on, image(button));
		}
	}

	@Test
	public void repeatAndDelayDialogsStoreTheChoice() throws Exception {
		MainActivity activity = launch();
		AlertDialog dialog = clickForDialog(activity, R.id.textViewRepeat);
		assertEquals("Repeat In Caller Name", shadowOf(dialog).getTitle().toString());
		// Row 0 stores a repeat count of 100 and closes the dialog.
		shadowOf(dialog).clickOnItem(0);
		assertFalse(dialog.isShowing());
		assertEquals(100, prefs.getInt("RepeatSpeakCount", -1));
		// Row 4 stores both the chosen row and a count of 4.
		shadowOf(clickForDialog(activity, R.id.textViewRepeat)).clickOnItem(4);
		assertEquals(4, prefs.getInt("RepeatSpeakingOption", -1));
		assertEquals(4, prefs.getInt("RepeatSpeakCount", -1));
		// Reopening the dialog checks the stored row, so the dialog reads its choice back.
		assertEquals(4, clickForDialog(activity, R.id.textViewRepeat).getListView().getCheckedItemPosition());
		dialog = clickForDialog(activity, R.id.textViewDelay);
		assertEquals("Delay between announcements", shadowOf(dialog).getTitle().toString());
		// Row 3 stores the row index and a delay of 3000 ms.
		shadowOf(dialog).clickOnItem(3);
		assertEquals(3, prefs.getInt("DelaySpeakingOption", -1));
		assertEquals(3000, prefs.getInt("DelayInMilliSeconds", -1));
	}

	@Test
	public void soundSettingsBecomeSystemDefaults() throws Exception {
		Robolectric.buildContentProvider(AnnouncementTest.Device.class).create("media");
		String sound = "content://media/internal/audio/media/";
		// The ringtone is never chosen here, so the system's own stays.
		Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, sound + 1);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("notification", sound + 2).putString("alarm", sound + 3).commit();
		MainActivity main = launch();
		// button1 opens the preferences screen; the intent it started is used to build that
		// screen.
		main.findViewById(R.id.button1).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();
		ActivityController<EditPreferences> controller = Robolectric.buildActivity(EditPreferences.class, opened).setup();
		EditPreferences settings = controller.get();
		String[] keys = { "ringtone", "notification", "alarm" };
		int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
		String[] system = { Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT };
		for (int i = 0; i < keys.length; i++) {
			assertEquals(types[i], ((RingtonePreference) settings.findPreference(keys[i])).getRingtoneType());
			// Setting up the screen copied the stored notification and alarm sounds into the
			// system settings, while the ringtone keeps the value put there before launch.
			assertEquals(sound + (i + 1), Settings.System.getString(app.getContentResolver(), system[i]));
		}
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ringtone", sound + 9).commit();
		// Pausing the screen writes the changed ringtone to the system setting.
		controller.pause();
		assertEquals(sound + 9, Settings.System.getString(app.getContentResolver(), Settings.System.RINGTONE));
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
	}

	/** Opens the back menu and picks an item. */
	private static void backMenu(MainActivity activity, int item) {
		activity.onBackPressed();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The menu's fourth item must be Exit; the items before it are rate, search and share.
		assertEquals("Exit", dialog.getItems()[3].toString());
		dialog.clickOnItem(item);
	}

	@Test
	public void backMenuRatesSharesAndExits() throws Exception {
		MainActivity activity = launch();
		backMenu(activity, 0);
		assertEquals("market://details?id=" + app.getPackageName(),
				shadowOf(activity).getNextStartedActivity().getDataString());
		// With activity checking on, the market link resolves to no activity, so the second rate
		// pick passes only if the screen keeps that failure from escaping.
		shadowOf(app).checkActivities(true);
		backMenu(activity, 0);
		shadowOf(app).checkActivities(false);
		backMenu(activity, 1);
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://search"));
		backMenu(activity, 2);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", share.getType());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + app.getPackageName()));
		// Sharing leaves the screen open; only Exit finishes it.
		assertFalse(activity.isFinishing());
		backMenu(activity, 3);
		assertTrue(activity.isFinishing());
	}
}
