/*
 * Runs the stations controller inside a service that is both started and bound: clients obtain its
 * StationsApi through StationsBinder, while queued intents are handed to the controller on a
 * worker thread. onCreate clears the cache directory, creates the binder and reads the current
 * battery state before registering for battery changes. onDestroy unregisters the receiver and
 * releases the controller. Battery level and charger state are pushed into the controller whenever
 * they change.
 */
package elrevo.android.stations.service;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.BatteryManager;
import android.os.IBinder;

import elrevo.android.stations.ui.AppUtils;
import elrevo.logging.Logger;

import java.io.File;

public class StationsService extends IntentService
{
	static private final Logger log = Logger.get();

	/**
	 * The start intent carries no extras and also passes through onHandleIntent; the returned flag
	 * is true only when binding succeeded, and callers keep it to decide whether to unbind.
	 */
	static public boolean startAndBind(final Context context, final ServiceConnection conn)
	{
		final Intent intent = new Intent(context, StationsService.class);

		context.startService(intent);

		return context.bindService(intent, conn, Context.BIND_AUTO_CREATE | Context.BIND_NOT_FOREGROUND);
	}

	private StationsBinder binder;

	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent)
		{
			onBatteryChanged(intent);
		}
	};

	public StationsService()
	{
		super("StationsService");
	}

	@Override
	public IBinder onBind(final Intent intent)
	{
		return this.binder;
	}

	@Override
	public void onCreate()
	{
		log.trace("service-on-create");

		super.onCreate();

		final File dir = getApplicationContext().getCacheDir();

		// Deletes only the top-level entries; a subdirectory that is not empty stays in place
		// because File.delete fails on it.
		for (final File file: dir.listFiles()) {
			file.delete();
		}

		// Created before the battery check so that onBatteryChanged finds a controller to update.
		this.binder = new StationsBinder(this);

		// Are we charging / charged?
		final IntentFilter ifilter = new IntentFilter();
		ifilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		// With a null receiver, registerReceiver returns the last sticky battery broadcast without
		// registering anything, which gives the state at startup.
		final Intent batteryStatus = registerReceiver(null, ifilter);

		if (batteryStatus != null) {
			onBatteryChanged(batteryStatus);
		}

		registerReceiver(this.batteryReceiver, ifilter);
	}

	@Override
	public void onDestroy()
	{
		log.trace("service-on-destroy");

		unregisterReceiver(this.batteryReceiver);

		this.binder.controller.release();
		this.binder = null;

		super.onDestroy();

	}

	@Override
	public void onLowMemory()
	{
		log.warn("service-on-low-memoroy");

		this.binder.controller.freeMemory();

		super.onLowMemory();
	}

	@Override
	public void onRebind(final Intent intent)
	{
		log.trace("service-on-rebind");

		super.onRebind(intent);
	}

	@Override
	public void onStart(final Intent intent, final int startId)
	{
		log.trace("service-on-start");

		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		log.trace("service-on-start-command");

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(final Intent intent)
	{
		log.trace("service-on-unbind");

		return super.onUnbind(intent);
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		// When AppUtils.isUpdateAvailable returns true, the intent is dropped without reaching the
		// controller.
		if (!AppUtils.isUpdateAvailable(this)) {
			this.binder.controller.handleIntent(intent);
		}
	}

	void onBatteryChanged(final Intent intent)
	{
		final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		final int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Converts the level to a rounded percentage, e.g. level 45 on scale 50 gives 90.
		final int battLevel = Math.round(level * 100.0f / scale);

		// Guards the startup read and any broadcast that arrives after onDestroy has cleared the
		// binder.
		if (this.binder != null && this.binder.controller != null) {
			this.binder.controller.setBatteryLevel(battLevel);
			// Only CHARGING or FULL count as a connected charger; every other status reports none.
			this.binder.controller.setChargerConnected(status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
		}
	}
}
