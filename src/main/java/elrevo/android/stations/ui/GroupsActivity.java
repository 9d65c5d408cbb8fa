/*
 * Lists the station groups and opens a group's stations when one is tapped. onInitExecute fetches
 * a StationStats from the stations service, and onInitFinished casts its argument back to
 * StationStats, so the two must stay paired. showDatabaseInfo then builds the adapter and starts
 * the version check. That check runs at most once an hour: it stamps last_eol, then a
 * LoadVersionTask asks the service for the latest version code, and showUpdateNotice compares it
 * with the installed one. Intents for a station, programme, alarm or search are forwarded to
 * StationsActivity_, and onRestart repeats the init.
 */
package elrevo.android.stations.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import elrevo.android.stations.R;
import elrevo.android.stations.model.StationStats;

import org.androidannotations.annotations.EActivity;

@EActivity
public class GroupsActivity extends AbstractActivity implements AdapterView.OnItemClickListener {

	/**
	 * Assigned in onCreate and needed by showDatabaseInfo, which sets its adapter.
	 */
	private ListView listView;

	/**
	 * Replaced on each showDatabaseInfo; onItemClick reads groups from it by position, so it is
	 * null until showDatabaseInfo first runs.
	 */
	private GroupAdapter adapter;

	public GroupsActivity() {
		super(R.layout.list_view);
	}

	@Override
	public Object onInitExecute(Callback callback) {
		return loadDatabaseInfo(callback);
	}

	@Override
	public void onInitFinished(Object result) {
		showDatabaseInfo((StationStats) result);
	}

	public StationStats loadDatabaseInfo(Callback callback) {
		return getStationsService().getDatabaseInfo();
	}

	public void showDatabaseInfo(StationStats result) {
		adapter = new GroupAdapter(this, R.layout.list_item, result);

		listView.setAdapter(adapter);

		// Runs once for each filled list, but checkLatestVersion throttles the actual fetch
		// itself.
		checkLatestVersion();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		StationGroup group = adapter.getItem(position);

		StationsActivity.launch(this, group);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		listView = (ListView) findViewById(R.id.list);
		listView.setOnItemClickListener(this);

		addMenuEntry(R.string.menu_current, R.attr.now_on_tv, true);
		addMenuEntry(R.string.menu_search, R.drawable.ic_menu_search, true);

		addMenuEntry(R.string.menu_alarm_see, R.drawable.alarms, false);
		addMenuEntry(R.string.menu_settings, R.attr.settings, false);

		// the like reminder is checked only when the rate reminder did not fire
		if (!RateActivity.checkRateReminder(this)
				&& !LikeActivity.checkAndNotifyLike(this)) {
		}
	}

	@Override
	protected boolean onMenuEntrySelected(int id) {
		switch (id) {
		case R.string.menu_current:
			CurrentActivity.launch(this, StationGroup.fromId(0), null);
			return true;

		default:
			return super.onMenuEntrySelected(id);
		}
	}

	@Override
	protected NavigationMode getLaunchMode(Intent intent) {
		switch (IntentAction.fromIntent(intent)) {
		case VIEW_STATION:
		case VIEW_PROGRAMME:
		case VIEW_ALARM:
		case SEARCH:
			// These actions go straight on to StationsActivity_; any other action stays on this
			// list.
			forward(StationsActivity_.class);
			break;
		default:
		}

		return NavigationMode.BACKGROUND;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Re-running init reloads the stats, so returning here rebuilds the list and may run the
		// version check again.
		startInit();
	}

	/**
	 * Fetches the latest version code off the UI thread and hands it to showUpdateNotice on the UI
	 * thread.
	 */
	private class LoadVersionTask extends AsyncTask<Void, Void, Long> {

		@Override
		protected Long doInBackground(Void... params) {
			return fetchLatestVersion(params);
		}

		@Override
		protected void onPostExecute(Long result) {
			onVersionFetched(result);
		}

		protected Long fetchLatestVersion(Void... params) {
			return getStationsService().getLatestVersion();
		}

		protected void onVersionFetched(Long value) {
			showUpdateNotice(value.longValue());
		}
	}

	private void showUpdateNotice(long availVersion) {
		int thisVersion = AppUtils.getVersionCode(this);

		// For example, 42 available against 41 installed shows the dialog, while an equal or lower
		// value shows nothing.
		if (availVersion > thisVersion) {
			ConfirmDialog.create(this, R.string.life_text, this::onUpdateAnswer)
					.show();
		}
	}

	/**
	 * A yes opens the app's market page; either answer finishes this activity.
	 */
	boolean onUpdateAnswer(ConfirmDialog dialog, boolean answer) {
		if (answer) {
			Uri uri = AppUtils.getMarketUri(getApplicationContext());

			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}

		finish();

		return false;

	}

	private void checkLatestVersion() {
		// last_eol holds the millisecond time of the last check. For example, a check at 10:00
		// followed by a call at 10:40 gives 40 minutes and returns early, while a call at 11:00 or
		// later starts a new fetch.
		long lastEOL = AppPreference.last_eol.get(this);
		long now = System.currentTimeMillis();

		// look for a newer version at most once an hour
		if (now - lastEOL < DateUtils.HOUR_IN_MILLIS) {
			return;
		}

		// The time is stored before the fetch starts, so a slow or failed fetch still blocks
		// another attempt for an hour.
		AppPreference.last_eol.set(this, now);

		new LoadVersionTask().execute();
	}
}
