/*
 * Tests the alarm flow from the programme screen through AlarmManager and notifications. It writes
 * station 1's programmes straight into the database, then starts StationsService on that file and
 * registers its binder, so the screens and the test share one StationsController. Screens run
 * through follow and settle, which wait on the AsyncTask counter from Start. Scheduled alarms and
 * notifications are read back through Robolectric shadows, and receive stands in for the system
 * delivering an alarm or boot intent to AlarmReceiver. countTasks runs before each test, and each
 * test must call start first because stop destroys the service that start created.
 */
package elrevo.android.stations.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import elrevo.android.stations.R;
import elrevo.android.stations.Start;
import elrevo.android.stations.model.DatabaseStationStore;
import elrevo.android.stations.model.Programme;
import elrevo.android.stations.model.Station;
import elrevo.android.stations.ui.AlarmDialog;
import elrevo.android.stations.ui.AlarmsView_;
import elrevo.android.stations.ui.AppPreference;
import elrevo.android.stations.ui.ProgrammeActivity_;

import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

/** Alarms: set from the programme screen, scheduled, fired as a notification, snoozed, cleared. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest
{
	/**
	 * Milliseconds in an hour and in a minute.
	 */
	static final long H = 3600_000L;
	static final long M = 60_000L;

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) this.app.getSystemService(Context.ALARM_SERVICE));
	/**
	 * The start of the current hour, read once per test instance; every programme and alarm time
	 * is an offset from it.
	 */
	private final long base = System.currentTimeMillis() / H * H;
	private ServiceController<StationsService> host;
	private StationsController controller;
	/** A coming film and its repeat, the last (open end) programme of station 1, after an ended one and one on air. */
	private Programme film, last;

	/** Programmes go in as the downloads put them, then the service starts on that database. */
	private void start(final Date endedAlarm, final Date filmAlarm)
	{
		// Stores the default locale, as a first run would.
		AppPreference.locale.set(this.app, AppPreference.locale.getDefault());
		// The store is opened under the controller's database name and released before the service
		// starts, so the service opens the same file with these programmes in it.
		final DatabaseStationStore store = new DatabaseStationStore(StationsController.DB_NAME, this.app, new StationsDbCallback(this.app, null));
		final Station s = store.findById(Station.class, 1);

		// Offsets from base: Ended at -3 h, On air at -2 h (running until the film at +2 h), Film
		// at +2 h and its repeat at +4 h, which has no end.
		store.setProgrammes(s, Arrays.asList(programme(s, -3 * H, "Ended", endedAlarm), programme(s, -2 * H, "On air", null),
				programme(s, 2 * H, "Film", filmAlarm), programme(s, 4 * H, "Film", null)));
		store.release();

		this.host = Robolectric.buildService(StationsService.class).create();
		final IBinder binder = this.host.get().onBind(new Intent(this.app, StationsService.class));
		shadowOf(this.app).setComponentNameAndServiceForBindService(new ComponentName(this.app, StationsService.class), binder);
		// The binder's controller is used directly to set, remove and list alarms.
		this.controller = ((StationsBinder) binder).controller;

		final List<Programme> all = this.controller.getProgrammes(this.controller.getStation(1));
		// The programmes come back ordered by start, so index 2 is the first Film and index 3 its
		// repeat.
		this.film = all.get(2);
		this.last = all.get(3);
	}

	private Programme programme(final Station s, final long at, final String title, final Date alarm)
	{
		final Programme p = new Programme(s);
		p.setStartTime(new Date(this.base + at));
		p.setTitle(title);
		p.setAlarmTime(alarm);
		return p;
	}

	@After
	public void stop()
	{
		this.host.destroy();
	}

	/** Runs the screen the intent starts and each screen it starts in turn; returns the last. */
	@SuppressWarnings("unchecked")
	private Activity follow(Intent next) throws ClassNotFoundException
	{
		Activity shown = null;

		while (next != null) {
			// Unlike Start.follow, earlier screens are neither paused nor destroyed here, and only
			// the last screen is returned.
			final Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			shown = Robolectric.buildActivity(screen, next).setup().get();
			settle();
			next = shadowOf(this.app).getNextStartedActivity();
		}

		return shown;
	}

	/** Runs the main looper until no AsyncTask is left, each counted from execute() to the end of its run. */
	private static void settle()
	{
		do {
			// Each pass moves the clock 20 ms and yields so background tasks can post; the
			// do-while runs the looper at least once even when nothing looks pending.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.yield();
		} while (Start.working() || !shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Before
	public void countTasks()
	{
		Start.countTasks();
	}

	/** Hands the intent to AlarmService as AlarmReceiver does and runs it; the service stays for intents queued behind. */
	private void receive(final Intent intent)
	{
		new AlarmReceiver().onReceive(this.app, intent);

		Intent started;
		do {
			// Other services started on the way are skipped until the AlarmService intent comes
			// up.
			started = shadowOf(this.app).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(AlarmService.class.getName()));

		final ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class, started).create();
		// Runs what create posted to the main looper before the intent is handled.
		shadowOf(Looper.getMainLooper()).idle();
		// onHandleIntent is called directly on the test thread, so its work is done when it
		// returns.
		service.get().onHandleIntent(started);
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
	}

	@Test
	public void setFireAndSnooze() throws ClassNotFoundException
	{
		start(null, null);
		// Sets a snooze of 10, which the proposal checked below adds to the current minute.
		AppPreference.snooze.set(this.app, 10);

		final Activity screen = open(this.film);
		assertTrue(shadowOf(screen).getOptionsMenu().findItem(R.string.menu_alarm_set).isEnabled());
		shadowOf(screen).clickMenuItem(R.string.menu_alarm_set);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

		// the alarm preference (30 min) before the start
		final ScheduledAlarm alarm = this.alarms.peekNextScheduledAlarm();
		// Example: with base at 10:00, the film starts at 12:00 and the alarm fires at 11:30.
		assertEquals(this.base + 2 * H - 30 * M, alarm.getTriggerAtMs());
		assertEquals(alarm.getTriggerAtMs(), this.controller.getProgramme(this.film.getId()).getAlarmTime().getTime());

		// The saved intent of the alarm's PendingIntent is what AlarmManager would deliver.
		receive(shadowOf(alarm.operation).getSavedIntent());
		final NotificationManager nm = (NotificationManager) this.app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by the programme id.
		final Notification n = shadowOf(nm).getNotification(this.film.getId());
		assertNotNull(n);
		assertEquals(this.controller.getStation(1).getName(), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Film", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// tapped: groups → stations → listing → programme, with the dialog proposing now + snooze
		final long before = System.currentTimeMillis() / M + 10;
		final Activity shown = follow(shadowOf(n.contentIntent).getSavedIntent());
		assertTrue(shown instanceof ProgrammeActivity_);
		// The minute is taken before and after the screens open, so the check holds even if a
		// minute boundary passes while they run; the proposal is counted in whole minutes.
		final long after = System.currentTimeMillis() / M + 10;
		final AlarmDialog snooze = (AlarmDialog) ShadowDialog.getLatestDialog();
		assertEquals(this.app.getString(R.string.lx_snooze), ((Button) snooze.findViewById(R.id.ok)).getText().toString());
		snooze.findViewById(R.id.ok).performClick();
		final long proposed = this.controller.getProgramme(this.film.getId()).getAlarmTime().getTime() / M;
		assertTrue(proposed == before || proposed == after);

		// the repeat among the similar programmes opens with no alarm dialog
		((ListView) shown.findViewById(R.id.list)).performItemClick(null, 0, 0);
		// Clicking position 0 of the similar programmes started the repeat's screen, which follow
		// runs now.
		follow(shadowOf(this.app).getNextStartedActivity());
		// The latest dialog is still the snooze dialog, so opening the repeat showed no alarm
		// dialog.
		assertSame(snooze, ShadowDialog.getLatestDialog());
	}

	private Activity open(final Programme programme) throws ClassNotFoundException
	{
		return follow(new Intent(this.app, ProgrammeActivity_.class)
				.setAction("elrevo.android.stations.VIEW_PROGRAMME").putExtra("PID", programme.getId()));
	}

	/** A programme that has started offers no alarm. */
	@Test
	public void noAlarmOnceStarted() throws ClassNotFoundException
	{
		start(null, null);

		// Index 1 is the programme on air since base - 2 h, so setting an alarm for it is
		// disabled.
		final Activity screen = open(this.controller.getProgrammes(this.controller.getStation(1)).get(1));
		assertFalse(shadowOf(screen).getOptionsMenu().findItem(R.string.menu_alarm_set).isEnabled());
	}

	@Test
	public void cancelRemovesTheScheduledAlarm()
	{
		start(null, null);

		// Alarms are set for the film at base + 1 h and the repeat at base + 3 h; removing the
		// film's alarm leaves only the later one scheduled and stored.
		this.controller.setAlarm(this.film, new Date(this.base + H));
		this.controller.setAlarm(this.last, new Date(this.base + 3 * H));
		this.controller.removeAlarm(this.film.getId());

		assertEquals(1, this.alarms.getScheduledAlarms().size());
		assertEquals(this.base + 3 * H, this.alarms.peekNextScheduledAlarm().getTriggerAtMs());
		assertEquals(1, this.controller.getAlarms().size());
	}

	/** After a restart the stored alarms are armed again, those of ended programmes dropped. */
	@Test
	public void bootArmsPendingAlarmsAndDropsEnded()
	{
		// The ended programme carries an alarm at base - 4 h and the film one at base + 1 h;
		// because they are written straight to the database, neither is scheduled yet.
		start(new Date(this.base - 4 * H), new Date(this.base + H));
		assertTrue(this.alarms.getScheduledAlarms().isEmpty());

		// The boot intent goes through AlarmReceiver to AlarmService, which arms the film's alarm
		// and drops the ended programme's.
		receive(new Intent(Intent.ACTION_BOOT_COMPLETED));

		assertEquals(1, this.alarms.getScheduledAlarms().size());
		assertEquals(this.base + H, this.alarms.peekNextScheduledAlarm().getTriggerAtMs());
		assertEquals(1, this.controller.getAlarms().size());
		assertEquals(this.film.getId(), this.controller.getAlarms().get(0).getId());
	}

	@Test
	public void alarmsListOpensAndClears() throws ClassNotFoundException
	{
		start(null, null);
		this.controller.setAlarm(this.film, new Date(this.base + H));
		this.controller.setAlarm(this.last, new Date(this.base + 3 * H));

		final Activity screen = follow(new Intent(this.app, AlarmsView_.class));
		final ListView list = (ListView) screen.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());

		// Position 0 is the film; the click starts its programme screen with its id as PID.
		shadowOf(list).performItemClick(0);
		final Intent open = shadowOf(this.app).getNextStartedActivity();
		assertEquals(ProgrammeActivity_.class.getName(), open.getComponent().getClassName());
		assertEquals(this.film.getId().intValue(), open.getIntExtra("PID", 0));

		// settle lets the clearing work finish before the list, the schedule and the controller
		// are checked.
		screen.onOptionsItemSelected(shadowOf(screen).getOptionsMenu().findItem(R.string.menu_clean));
		settle();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(this.alarms.getScheduledAlarms().isEmpty());
		assertTrue(this.controller.getAlarms().isEmpty());
	}
}
