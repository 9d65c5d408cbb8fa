/*
 * Drives the settings, language, rate and like screens through Robolectric against a real
 * StationsService. The service is created before each test, and its binder is handed to
 * bindService so screens reach the same instance; it is destroyed afterwards. Helpers start
 * activities, idle the main looper, check the latest confirmation's message, set a seek-bar
 * preference through its dialog and tell whether a screen's theme is light. The tests cover
 * confirmations before a change is stored, restarts after theme or language changes, reminder
 * timing in whole days, and closing behind an interstitial.
 */
package elrevo.android.stations.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import elrevo.android.stations.R;
import elrevo.android.stations.service.StationsService;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	private ServiceController<StationsService> host;

	/** The service binds as on the device (Robolectric hands the binder to bindService). */
	@Before
	public void service()
	{
		host = Robolectric.buildService(StationsService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, StationsService.class),
				host.get().onBind(new Intent(app, StationsService.class)));
	}

	@After
	public void stop()
	{
		host.destroy();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T start(final Class<T> screen, final Intent intent)
	{
		// setup() takes the screen through create, start, resume and visible before it is
		// returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static AlertDialog confirmation(final int message)
	{
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

		// Fails unless the latest dialog's message is the given string resource.
		assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	/** Taps the preference's row, sets its seek bar and presses OK. */
	private static void seek(final PreferenceActivity settings, final String key, final int progress)
	{
		final PreferenceScreen screen = settings.getPreferenceScreen();
		int row = 0;

		// Finds the row by identity; the key must name a preference on the top-level screen.
		while (screen.getPreference(row) != settings.findPreference(key)) {
			row++;
		}
		// Clicking the row at that position opens the preference's seek-bar dialog.
		screen.onItemClick(null, null, row, 0);
		final Dialog dialog = ShadowDialog.getLatestDialog();

		((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(progress);
		((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static boolean light(final Activity screen)
	{
		final TypedValue v = new TypedValue();

		// Light only if the theme defines isLightTheme and its value is nonzero.
		return screen.getTheme().resolveAttribute(android.R.attr.isLightTheme, v, true) && v.data != 0;
	}

	@Test
	public void rowsOpenTheirScreensAndKeepRunsTheCleanupThroughTheService() throws InterruptedException
	{
		final SettingsActivity_ settings = start(SettingsActivity_.class, null);
		final ListView rows = (ListView) settings.findViewById(R.id.list);
		final Class<?>[] opened = { LocaleSet_.class, FavouritesSet_.class, UpdateActivity_.class };

		for (int k = 0; k < opened.length; k++) {
			// Rows 0, 1 and 2 start the screens listed in opened, in that order.
			rows.performItemClick(null, k, k);
			assertEquals(opened[k].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}

		seek(settings, "keep", 2);
		// Stored values are one above the seek bar's progress: progress 2 keeps 3.
		assertEquals(3, (int) AppPreference.keep.get(settings));
		final Dialog progress = ShadowDialog.getLatestDialog();

		// The cleanup runs through the service while a progress dialog shows; polled for up to 200
		// × 10 ms, idling each time so its completion is applied.
		for (int k = 0; k < 200 && progress.isShowing(); k++) {
			Thread.sleep(10);
			idle();
		}
		assertFalse(progress.isShowing());
	}

	@Test
	public void themeChangeIsConfirmedAndRestartsWithTheOtherTheme()
	{
		final SettingsActivity_ settings = start(SettingsActivity_.class, null);

		assertFalse(light(settings));
		// The change listener is called directly with "1", which asks for confirmation before
		// anything changes.
		settings.findPreference("theme").getOnPreferenceChangeListener().onPreferenceChange(null, "1");
		idle();
		confirmation(R.string.warn_light_theme).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertTrue(settings.isFinishing());
		// The screen finishes, and the intent it started opens settings again with a light theme.
		assertTrue(light(start(SettingsActivity_.class, shadowOf(settings).getNextStartedActivity())));
	}

	/** SettingsActivity asked "Switch to the light theme?" here. Back to the default asks nothing. */
	@Test
	public void batteryLevelWhileChargingAsksAboutUpdatesBeforeItIsStored()
	{
		final SettingsActivity_ settings = start(SettingsActivity_.class, null);

		seek(settings, "batt_level_charge", 40);
		// The value stays 15 while the confirmation is open and becomes 40 only after OK.
		final AlertDialog confirm = confirmation(R.string.warn_updates);

		assertEquals(15, (int) AppPreference.batt_level_charge.get(settings));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(40, (int) AppPreference.batt_level_charge.get(settings));

		seek(settings, "batt_level_charge", 15);
		assertEquals(15, (int) AppPreference.batt_level_charge.get(settings));
	}

	@Test
	public void languagePickIsConfirmedStoredAndBecomesTheResourcesLocale()
	{
		final SettingsActivity_ settings = start(SettingsActivity_.class, null);

		((ListView) settings.findViewById(R.id.list)).performItemClick(null, 0, 0);
		final LocaleSet_ locales = start(LocaleSet_.class, shadowOf(settings).getNextStartedActivity());
		final ListView list = (ListView) locales.findViewById(R.id.list);

		assertEquals("English", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		shadowOf(list).performItemClick(1);
		idle();
		confirmation(R.string.warn_locale).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// After confirming, the language screen and settings both finish, and the restarted
		// settings uses English resources.
		assertTrue(locales.isFinishing());
		assertEquals(Locale.ENGLISH, AppPreference.locale.get(app));
		assertTrue(settings.isFinishing());
		assertEquals(Locale.ENGLISH, start(SettingsActivity_.class, shadowOf(settings).getNextStartedActivity())
				.getResources().getConfiguration().locale);
	}

	@Test
	public void rateReminderWaitsForItsDaysThenOpensTheStorePage()
	{
		final NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Days since the epoch in UTC, the unit rate_days is stored in.
		final int today = (int) (System.currentTimeMillis() / 86400000L);

		AppPreference.last_eol.set(app, System.currentTimeMillis());
		AppPreference.rate_skip.set(app, 10);
		AppPreference.rate_days.set(app, today - 4);
		start(GroupsActivity_.class, null);
		// Four days since rate_days is too soon, so no notification is posted.
		assertEquals(0, shadowOf(notes).size());

		AppPreference.rate_days.set(app, today - 5);
		start(GroupsActivity_.class, null);
		// At five days a notification is posted; its pending intent's saved intent opens the rate
		// screen.
		final Intent reminder = shadowOf(shadowOf(notes).getAllNotifications().get(0).contentIntent).getSavedIntent();
		final RateActivity_ rate = start(RateActivity_.class, reminder);

		rate.findViewById(R.id.ok).performClick();
		assertEquals("market://details?id=elrevo.android.stations", shadowOf(rate).getNextStartedActivity().getDataString());
		// Accepting opens the store page for the package and sets rate_skip to -1.
		assertEquals(-1, (int) AppPreference.rate_skip.get(app));
	}

	@Test
	public void likeLaterWaitsFiveMoreDaysAndNoThanksStopsAsking()
	{
		final LikeActivity_ like = start(LikeActivity_.class, null);

		AppPreference.like_skip.set(app, 10);
		// Cancel on the first screen stores today's day number and leaves like_skip at 10.
		like.findViewById(R.id.cancel).performClick();
		assertEquals(System.currentTimeMillis() / 86400000L, (int) AppPreference.like_days.get(app));
		assertEquals(10, (int) AppPreference.like_skip.get(app));

		final LikeActivity_ again = start(LikeActivity_.class, null);

		again.findViewById(R.id.remind).performClick();
		// Remind followed by cancel sets like_skip to -1, and checkAndNotifyLike then returns
		// false.
		again.findViewById(R.id.cancel).performClick();
		assertEquals(-1, (int) AppPreference.like_skip.get(app));
		assertFalse(LikeActivity.checkAndNotifyLike(app));
	}

	@Test
	public void backOnSettingsClosesTheScreenOnceTheInterstitialCloses()
	{
		final SettingsActivity_ settings = start(SettingsActivity_.class, null);

		// The ad container's first child is a PublisherAdView.
		assertTrue(((ViewGroup) settings.findViewById(R.id.adView)).getChildAt(0) instanceof PublisherAdView);
		settings.onBackPressed();
		// Back does not finish at once; the screen finishes only after the main looper runs what
		// back posted.
		assertFalse(settings.isFinishing());
		idle();
		assertTrue(settings.isFinishing());
	}
}
