/*
 * Serves the stations API from a store that is opened on demand, with a single-thread executor for
 * downloads and a queue of stations waiting for a refresh. Network work happens outside the lock
 * and starts only while getStatus reports OK, which checks connectivity, the Wi-Fi-only and
 * charger settings and the battery level. handleIntent and update both run updateStation on the
 * executor through download and report each outcome's string id through a Callback. Alarm times
 * are stored on the programmes and mirrored into AlarmManager by schedule, one PendingIntent per
 * programme id.
 */
package elrevo.android.stations.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import elrevo.android.stations.R;
import elrevo.android.stations.model.BaseEntity;
import elrevo.android.stations.model.DatabaseStationStore;
import elrevo.android.stations.model.Programme;
import elrevo.android.stations.model.Station;
import elrevo.android.stations.model.StationReader;
import elrevo.android.stations.model.StationStats;
import elrevo.android.stations.model.UpdateStatus;
import elrevo.android.stations.ui.Callback;
import elrevo.android.stations.ui.AppPreference;
import elrevo.android.stations.ui.StationGroup;
import elrevo.logging.Logger;
import elrevo.queue.OrderedQueue;
import elrevo.util.AdaptiveGzipInputStream;

import org.apache.commons.io.IOUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * StationsApi on the local database (DatabaseStationStore). The store opens lazily on the first
 * call, not on the main thread that creates the controller, and every store call holds one lock,
 * because the store is not thread-safe.
 * <p>
 * Programmes come from the server that the system property "stations.server" names (a base URL,
 * e.g. http://127.0.0.1:8080/); without it nothing is downloaded. Downloads start only while
 * getStatus is OK.
 */
public class StationsController implements StationsApi
{
	/**
	 * The database file name that store() and upgrade share, so both open the same file.
	 */
	static final String DB_NAME = "stations.db";

	/**
	 * The system property with the programme server's base URL.
	 */
	static final String SERVER = "stations.server";

	private static final Logger log = Logger.get();

	private final Context context;
	/**
	 * Guards the store field and every call into the store; the HTTP requests in updateStation run
	 * without it.
	 */
	private final Object lock = new Object();
	/**
	 * Stations waiting for a background programme update (refresh); the downloads take them.
	 */
	private final OrderedQueue<Station> queue = new OrderedQueue<Station>();
	/**
	 * Runs the downloads (StationCallable), one at a time.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Null until the first store() call, and again after release.
	 */
	private DatabaseStationStore store;
	/**
	 * handleIntent copies this field into a local before each call, so a concurrent
	 * setCallback(null) cannot null it between the check and the call.
	 */
	private Callback callback;
	/**
	 * Percent, -1 while unknown (counts as charged enough).
	 */
	private volatile int batteryLevel = -1;
	/**
	 * Written by setChargerConnected and read by getStatus on other threads, hence volatile.
	 */
	private volatile boolean chargerConnected;

	StationsController(final Context context)
	{
		this.context = context;
	}

	/**
	 * The store, opened on first use with the bundled stations installed if the database is new.
	 * Call it holding the lock.
	 */
	private DatabaseStationStore store()
	{
		if (this.store == null) {
			this.store = new DatabaseStationStore(DB_NAME, this.context, new StationsDbCallback(this.context, null));
			// The expiration setting is pushed into the store's static value each time the store
			// is opened here.
			DatabaseStationStore.setExpiration((Integer) AppPreference.expiration.get(this.context));
		}

		return this.store;
	}

	@Override
	public void upgrade(final Callback callback)
	{
		final StationsDbCallback dbCallback = new StationsDbCallback(this.context, callback);

		synchronized (this.lock) {
			// The old store is released before the new one replaces it, so this method never
			// leaves two handles open on the same file.
			if (this.store != null) {
				this.store.release();
			}

			// Opening installs the stations on a new database (or a new schema) with progress.
			this.store = new DatabaseStationStore(DB_NAME, this.context, dbCallback);

			// Same schema, new app version: import the bundled stations again.
			if (!dbCallback.isUpdated()) {
				this.store.upgrade(dbCallback);
			}
		}

		// Outside the lock, because it sets the static expiration and does not touch the store
		// instance.
		DatabaseStationStore.setExpiration((Integer) AppPreference.expiration.get(this.context));
	}

	void release()
	{
		// The queue is emptied and the running download is interrupted first, so no further
		// station is taken while the store closes.
		clear();
		this.executor.shutdownNow();

		synchronized (this.lock) {
			if (this.store != null) {
				this.store.release();
				// Clearing the field means a later store() call opens the database again.
				this.store = null;
			}
		}
	}

	void freeMemory()
	{
		// Nothing cached here: stations hold their programme lists weakly.
	}

	/**
	 * The service's pass on each start: queues the favourites (all stations when there are none)
	 * and downloads the stale ones while the status is OK, reporting each to the callback if set.
	 */
	void handleIntent(final Intent intent)
	{
		refresh();

		try {
			Station station;

			// The status is checked before each take, so a pass stops once the network, charger or
			// battery condition fails; a null from take also ends the loop.
			while (getStatus() == Status.OK && (station = this.queue.take(0, TimeUnit.SECONDS)) != null) {
				final Object result = download(station);
				final Callback listener = this.callback;

				if (listener != null) {
					// Progress is always 0 here, whereas update numbers its steps.
					listener.onResult((Integer) result, 0, station);
				}
			}
		} catch (final InterruptedException ex) {
			// Restores the interrupt flag for the code that runs this thread.
			Thread.currentThread().interrupt();
		}
	}

	void setBatteryLevel(final int level)
	{
		this.batteryLevel = level;
	}

	void setChargerConnected(final boolean connected)
	{
		this.chargerConnected = connected;
	}

	/**
	 * Fetches one station's programmes (GET {server}/stations/{id}) unless they are up to date,
	 * and merges them into the stored ones. Returns the text id of the outcome; on a failed fetch
	 * the stored programmes stay as they were.
	 */
	Object updateStation(final Station station) throws IOException
	{
		// The property is read on every call, so a server set later takes effect without a
		// restart.
		final String server = System.getProperty(SERVER);

		if (server == null) {
			return R.string.update_no_server;
		}
		if (getStatus() != Status.OK) {
			return R.string.update_failed;
		}
		synchronized (this.lock) {
			// The lock covers only this check and is released before the HTTP request.
			if (store().getStationState(station) == UpdateStatus.UPTODATE) {
				return R.string.update_current;
			}
		}

		final HttpURLConnection conn = open(server, "stations/" + station.getId());

		try {
			// Any response code other than 200 ends the update and leaves the stored programmes
			// unchanged.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				log.warn("no programmes for %s: HTTP %d", station, conn.getResponseCode());
				return R.string.update_failed;
			}

			final DataInputStream dis = new DataInputStream(new AdaptiveGzipInputStream(conn.getInputStream()));
			final Station served = StationReader.readStation(dis);

			// A body that describes another station is rejected, so programmes are never stored
			// under the wrong id.
			if (served == null || !served.getId().equals(station.getId())) {
				return R.string.update_failed;
			}

			// Only the icon is taken from the served station: the local row keeps its code and
			// favourite index.
			final Collection<Programme> programmes = StationReader.readProgrammes(station, dis);

			// On a null list nothing is changed, not even the icon.
			if (programmes == null) {
				return R.string.update_failed;
			}
			if (served.getIcon() != null) {
				station.setIcon(served.getIcon());
			}
			synchronized (this.lock) {
				store().setProgrammes(station, programmes);
			}
		} finally {
			// Runs on every exit, including the early failure returns inside try.
			conn.disconnect();
		}

		return R.string.update_done;
	}

	private static HttpURLConnection open(final String server, final String path) throws IOException
	{
		final HttpURLConnection conn = (HttpURLConnection) new URL(new URL(server), path).openConnection();

		// The timeouts are 10 s to connect and 30 s per read, so a stalled server fails the update
		// instead of holding the executor's only thread indefinitely.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);

		return conn;
	}

	/**
	 * updateStation through StationCallable on the executor; a failure gives update_failed.
	 */
	private Object download(final Station station)
	{
		// The caller blocks on get, and the executor has one thread, so downloads run one at a
		// time even when update and handleIntent run together.
		final Future<?> result = this.executor.submit(StationCallable.forStation(this, station));

		try {
			// The value is the Integer string id returned by updateStation, which callers cast
			// back to Integer.
			return result.get();
		} catch (final ExecutionException ex) {
			log.warn("update of %s failed: %s", station, ex.getCause());
		} catch (final InterruptedException ex) {
			// cancel(true) interrupts the running download before this thread's interrupt flag is
			// restored.
			result.cancel(true);
			Thread.currentThread().interrupt();
		}

		return R.string.update_failed;
	}

	@Override
	public void setCallback(final Callback listener)
	{
		this.callback = listener;
	}

	@Override
	public Status getStatus()
	{
		final ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
		final boolean chargeOnly = AppPreference.charge_only.get(this.context);
		// With charge_only set, the charging threshold applies instead, 15 by default against 30.
		final int minLevel = chargeOnly
				? (Integer) AppPreference.batt_level_charge.get(this.context)
				: (Integer) AppPreference.batt_level.get(this.context);

		// Without an active network the capabilities are null. The checks run in order and the
		// first failing one names the status, so being offline with Wi-Fi-only set reports
		// NO_NETWORK rather than WIFI_ONLY.
		if (nc == null || !nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
			return Status.NO_NETWORK;
		}
		if ((Boolean) AppPreference.wifi_only.get(this.context) && !nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
			return Status.WIFI_ONLY;
		}
		if (chargeOnly && !this.chargerConnected) {
			return Status.CHARGE_ONLY;
		}
		// Example: at level 20 with charge_only off, the check fails against 30 and reports
		// LOW_BATTERY; with charge_only on and a charger attached, 20 passes the limit of 15.
		if (this.batteryLevel >= 0 && this.batteryLevel < minLevel) {
			return Status.LOW_BATTERY;
		}

		return Status.OK;
	}

	/**
	 * Reports the status (-1 when it is not OK, and then nothing is fetched) with the number of
	 * stations to update (favourites, else all), then each station with its outcome.
	 */
	@Override
	public void update(final Callback callback)
	{
		// The list is read before the status check, so the station count is reported even when
		// nothing will be fetched.
		final List<Station> stations = stationsToUpdate();
		final boolean ok = getStatus() == Status.OK;

		// The total goes out negated. For three stations the progress values are -3, then 1, 2 and
		// 3; when the status is not OK only the -3 call is made.
		callback.onResult(ok ? 0 : -1, -stations.size(), null);

		for (int k = 0; ok && k < stations.size(); k++) {
			callback.onResult((Integer) download(stations.get(k)), k + 1, stations.get(k));
		}
	}

	/**
	 * The version the server offers (GET {server}/version); 0 without a server, while the status
	 * is not OK, or on any failure.
	 */
	@Override
	public long getLatestVersion()
	{
		final String server = System.getProperty(SERVER);

		if (server == null || getStatus() != Status.OK) {
			return 0;
		}

		try {
			final HttpURLConnection conn = open(server, "version");

			try {
				// The body is read as ASCII and trimmed, so "17\n" parses as 17; text that is not
				// a number ends in the NumberFormatException branch and yields 0.
				return conn.getResponseCode() == HttpURLConnection.HTTP_OK
						? Long.parseLong(IOUtils.toString(conn.getInputStream(), StandardCharsets.US_ASCII).trim())
						: 0;
			} finally {
				conn.disconnect();
			}
		} catch (final IOException | NumberFormatException ex) {
			log.warn("no version: %s", ex);
			return 0;
		}
	}

	@Override
	public void refresh()
	{
		// Each call gives the current favourites, or all stations, to the queue that handleIntent
		// drains.
		this.queue.give(stationsToUpdate());
	}

	@Override
	public void clear()
	{
		this.queue.clear();
	}

	private List<Station> stationsToUpdate()
	{
		synchronized (this.lock) {
			// Group -1 holds the favourites and group 0 every station, so an empty favourites list
			// falls back to all stations.
			final List<Station> favourites = store().findStationsByGroup(-1);

			return favourites.isEmpty() ? store().findStationsByGroup(0) : favourites;
		}
	}

	@Override
	public StationStats getDatabaseInfo()
	{
		synchronized (this.lock) {
			return store().getInfo();
		}
	}

	@Override
	public Station getStation(final int sid)
	{
		synchronized (this.lock) {
			return store().findById(Station.class, sid);
		}
	}

	@Override
	public List<Station> getStations(final StationGroup group)
	{
		synchronized (this.lock) {
			// A null group asks for group 0, the whole list.
			return store().findStationsByGroup(group == null ? 0 : group.id);
		}
	}

	@Override
	public List<Station> findStations(final String name, final int limit)
	{
		synchronized (this.lock) {
			return store().findStations(name, limit);
		}
	}

	@Override
	public Station findStation(final String code)
	{
		synchronized (this.lock) {
			return store().findStationByCode(code);
		}
	}

	/**
	 * Saves the station (its code); a code another station has raises PersistenceException.
	 */
	@Override
	public void refreshStation(final Station station)
	{
		synchronized (this.lock) {
			store().saveStation(station);
		}
	}

	@Override
	public void addStation(final Station station)
	{
		synchronized (this.lock) {
			store().addFavourite(station);
		}
	}

	@Override
	public void removeStation(final Station station)
	{
		synchronized (this.lock) {
			store().removeFavourite(station);
		}
	}

	@Override
	public void clearFavourites()
	{
		synchronized (this.lock) {
			store().clearFavourites();
		}
	}

	/**
	 * Reloads the entity from the database.
	 */
	@Override
	public void save(final BaseEntity entity)
	{
		synchronized (this.lock) {
			store().save(entity);
		}
	}

	@Override
	public Programme getProgramme(final int pid)
	{
		synchronized (this.lock) {
			return store().findById(Programme.class, pid);
		}
	}

	@Override
	public List<Programme> getProgrammes(final Station station)
	{
		synchronized (this.lock) {
			return store().findProgrammes(station, null, null);
		}
	}

	@Override
	public List<Programme> searchProgrammes(final StationGroup group, final String criteria)
	{
		// An explicit group wins. Without one, search text selects group -2, and no text selects
		// 0.
		final int gid = group != null ? group.id : criteria != null ? -2 : 0;

		synchronized (this.lock) {
			// Null criteria becomes an empty string, so the store never receives null.
			return store().findProgrammesAt(new Date(), gid, criteria == null ? "" : criteria);
		}
	}

	@Override
	public List<Programme> nextProgrammes(final List<Programme> programmes)
	{
		synchronized (this.lock) {
			return store().nextProgrammes(programmes);
		}
	}

	/**
	 * Later airings of the pattern's title.
	 */
	@Override
	public List<Programme> findProgrammes(final Programme pattern)
	{
		synchronized (this.lock) {
			return store().findProgrammes(pattern);
		}
	}

	@Override
	public void cleanup(final int days)
	{
		synchronized (this.lock) {
			store().cleanup(days);
		}
	}

	@Override
	public List<Programme> getAlarms()
	{
		synchronized (this.lock) {
			return store().getAlarms();
		}
	}

	/**
	 * Stores the alarm time and schedules it for AlarmReceiver (null removes the alarm).
	 */
	@Override
	public void setAlarm(final Programme programme, final Date time)
	{
		// The time is set on the programme before it is saved, and the alarm is scheduled only
		// after the lock is released.
		programme.setAlarmTime(time);

		synchronized (this.lock) {
			store().saveProgramme(programme);
		}
		schedule(programme.getId(), time);
	}

	/**
	 * Arms the programme's alarm intent at the time, or cancels it when the time is null. The
	 * request code is the pid, which keeps one intent per programme.
	 */
	private void schedule(final int pid, final Date time)
	{
		final AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
		final Intent intent = new Intent(this.context, AlarmReceiver.class).putExtra("PID", pid);
		// The PID extra carries the programme id to AlarmReceiver. FLAG_IMMUTABLE is required for
		// PendingIntents from API 31, and FLAG_UPDATE_CURRENT replaces the extras of an existing
		// intent with the same request code.
		final PendingIntent pi = PendingIntent.getBroadcast(this.context, pid, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// Cancelling builds an identical PendingIntent, so it removes any earlier alarm for this
		// pid; a non-null time arms an RTC_WAKEUP window of 60 s that starts at that wall-clock
		// time.
		if (time == null) {
			am.cancel(pi);
		} else {
			// An inexact window needs no exact-alarm permission (from API 31 the system widens it to
			// ten minutes).
			am.setWindow(AlarmManager.RTC_WAKEUP, time.getTime(), 60000, pi);
		}
	}

	@Override
	public void removeAlarm(final int pid)
	{
		final Programme p = getProgramme(pid);

		if (p != null) {
			setAlarm(p, null);
		}
	}

	@Override
	public void clearAlarms()
	{
		synchronized (this.lock) {
			// Each stored alarm is cancelled in AlarmManager before the stored times are cleared,
			// all under the lock, so a concurrent setAlarm cannot slip in between the two steps.
			for (final Programme p: store().getAlarms()) {
				schedule(p.getId(), null);
			}
			store().clearAlarms();
		}
	}

	/**
	 * Removes the alarms of programmes that have ended (or started, without an end) and returns
	 * the others.
	 */
	@Override
	public List<Programme> checkAlarms(final List<Programme> alarms)
	{
		final Date now = new Date();
		final List<Programme> pending = new ArrayList<Programme>();

		for (final Programme p: alarms) {
			// Example: a programme that ends at 21:00 loses its alarm at 21:01, and one without an
			// end time loses it once its start has passed.
			final Date end = p.getEndTime() != null ? p.getEndTime() : p.getStartTime();

			if (now.after(end)) {
				// Clears the stored time and cancels the intent.
				setAlarm(p, null);
			} else {
				pending.add(p);
			}
		}

		return pending;
	}

	/**
	 * Drops the alarms that have passed and arms the others again (the AlarmManager forgets them
	 * on a restart); a time already past fires at once.
	 */
	@Override
	public void processAlarms()
	{
		// checkAlarms has already removed the expired alarms, so only the remaining ones are armed
		// again with their stored times.
		for (final Programme p: checkAlarms(getAlarms())) {
			schedule(p.getId(), p.getAlarmTime());
		}
	}
}
