/*
 * Handles alarm intents on a background worker thread after binding to the stations service.
 * onCreate starts and binds StationsService, onServiceConnected stores its API in a shared
 * reference, and onHandleIntent reads that reference before acting. An intent with a positive PID
 * extra posts an insistent notification for that programme, and any other intent asks the API to
 * process alarms. onDestroy unbinds the connection made in onCreate.
 */
package elrevo.android.stations.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.IBinder;

import elrevo.android.stations.R;
import elrevo.android.stations.model.Programme;
import elrevo.android.stations.model.Station;
import elrevo.android.stations.ui.GroupsActivity_;
import elrevo.android.stations.ui.IntentAction;
import elrevo.android.stations.ui.SearchContent;
import elrevo.ref.ValidReference;

public class AlarmService extends IntentService implements ServiceConnection
{
	/**
	 * Copies the intent so the caller's instance keeps its own target, then points the copy at
	 * this service; the result is the started component, or null when the service cannot be found.
	 */
	static public ComponentName enqueue(final Context context, final Intent intent)
	{
		final Intent si = new Intent(intent);

		si.setClass(context, AlarmService.class);

		return context.startService(si);
	}

	/**
	 * Written on the main thread by the connection callbacks and read on the worker thread; set
	 * back to null after a disconnect.
	 */
	private final ValidReference<StationsApi> serviceHolder = new ValidReference<StationsApi>();

	public AlarmService()
	{
		super("AlarmService");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		// Binding completes asynchronously, so the API only becomes available later in
		// onServiceConnected.
		StationsService.startAndBind(this, this);
	}

	@Override
	public void onDestroy()
	{
		unbindService(this);

		super.onDestroy();
	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder service)
	{
		this.serviceHolder.set(((StationsBinder) service).getService());
	}

	@Override
	public void onServiceDisconnected(final ComponentName name)
	{
		this.serviceHolder.set(null);
	}

	@Override
	protected void onHandleIntent(final Intent intent)
	{
		final StationsApi service;

		// get declares InterruptedException, which is rethrown unchecked because onHandleIntent
		// cannot throw checked exceptions.
		try {
			service = this.serviceHolder.get();
		} catch (final InterruptedException e) {
			throw new RuntimeException(e);
		}

		// A missing PID extra yields 0, so plain broadcasts fall through to processAlarms.
		final int pid = intent.getIntExtra("PID", 0);

		if (pid > 0) {
			showAlarmNotification(service, pid);
		} else {
			service.processAlarms();
		}
	}

	void showAlarmNotification(final StationsApi service, final int pid)
	{
		// An unknown pid gives null, and then no notification is posted.
		final Programme p = service.getProgramme(pid);

		if (p != null) {
			final Station s = p.getStation();
			final NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			final CharSequence tx = this.getResources().getString(R.string.app_name);

			final GroupsActivity_.GroupsActivityIntentBuilder ib = new GroupsActivity_.GroupsActivityIntentBuilder(this);
			ib.action(IntentAction.VIEW_ALARM.actionName);
			ib.extra("PID", pid);
			ib.extra("snooze", true);
			ib.flags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_FROM_BACKGROUND);

			final Intent ai = ib.get();
			// The URI ends in the station's id, e.g. CONTENT_URI + "/42" for station 42.
			ai.setData(Uri.parse(SearchContent.CONTENT_URI + "/" + s.getId()));

			// Using pid as the request code keeps one pending intent per programme, and
			// FLAG_UPDATE_CURRENT refreshes its extras when it already exists.
			final PendingIntent pi = PendingIntent.getActivity(this, pid, ai, Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_FROM_BACKGROUND | PendingIntent.FLAG_UPDATE_CURRENT);
			final Notification n = new Notification(R.drawable.stations_icon, tx, System.currentTimeMillis());

			n.defaults |= Notification.DEFAULT_ALL;
			// FLAG_INSISTENT keeps repeating the sound until the notification is cancelled or the
			// notification window is opened.
			n.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_INSISTENT;
			n.setLatestEventInfo(this.getApplicationContext(), s.getName(), p.getTitle(), pi);

			// The notification id is the pid, so a second alarm for the same programme replaces
			// the first instead of stacking.
			nm.notify(pid, n);
		}
	}
}
