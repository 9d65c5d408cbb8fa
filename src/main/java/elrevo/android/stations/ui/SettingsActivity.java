/*
 * Shows the settings screen: preferences from R.xml.settings above a list of rows that each open
 * another activity (language, favourites, update). Per-preference listeners handle edits to the
 * theme, Wi-Fi, charging and battery-level items, and the activity also listens to the shared
 * preferences as a whole. A theme or locale change restarts the activity, and a change to keep
 * runs a CleanupTask. That task shows a progress dialog, binds to the stations service, runs
 * cleanup off the UI thread, then unbinds. Back may first show an interstitial ad before the
 * activity finishes.
 */
package elrevo.android.stations.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import elrevo.android.ad.AdPanel;
import elrevo.android.adapter.ElementList;
import elrevo.android.stations.Application;
import elrevo.android.stations.R;
import elrevo.android.stations.service.StationsApi;
import elrevo.android.stations.service.StationsBinder;
import elrevo.android.stations.service.StationsService;
import elrevo.android.widgets.seek.SeekIntPreference;
import elrevo.ref.ValidReference;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;

import java.util.Locale;

@EActivity
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * One row of the list: a string resource for the label, a theme attribute for the icon, and
	 * the activity that a tap starts.
	 */
	static class SettingsItem {

		final int text;
		final int icon;
		final Class<? extends Activity> activityClass;

		SettingsItem(int text, int icon, Class<? extends Activity> activityClass) {
			this.text = text;
			this.icon = icon;
			this.activityClass = activityClass;
		}
	}

	/**
	 * Array order is row order: onItemClick and SettingsItemHolder both index this array by row
	 * position, so reordering entries changes which label opens which activity.
	 */
	static final SettingsItem[] settingsItems = {
			new SettingsItem(R.string.pref_item_language, R.attr.pref_locale, LocaleSet_.class),
			new SettingsItem(R.string.pref_item_favourites, R.attr.pref_favourites, FavouritesSet_.class),
			new SettingsItem(R.string.pref_item_update, R.attr.pref_update, UpdateActivity_.class), };

	@App
	Application application;
	private SharedPreferences preferences;
	private ListPreference themePreference;
	private CheckBoxPreference wifiOnlyPreference;
	private SeekIntPreference batteryLevelPreference;
	private CheckBoxPreference chargeOnlyPreference;
	private SeekIntPreference chargeBatteryLevelPreference;

	private AdPanel adPanel;

	@Override
	public Resources getResources() {
		// Every resource lookup goes through the locale held in AppPreference.locale, so strings
		// follow the chosen language rather than the system one.
		return AppUtils.applyLocale(super.getResources(), (Locale) AppPreference.locale.get(this));
	}

	/**
	 * The list holds the indices 0 to length-1 in order, so position equals the index into
	 * settingsItems for the tapped row.
	 */
	final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Intent intent = new Intent(SettingsActivity.this, settingsItems[position].activityClass);

		startActivity(intent);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		final AppPreference pref;
		try {
			// valueOf throws for any key that is not an AppPreference constant, and such changes are
			// ignored here.
			pref = AppPreference.valueOf(key);
		} catch (final IllegalArgumentException e) {
			return;
		}
		switch (pref) {
			case theme:
				// restart the activity so the new theme is applied
				Application.setTheme(getApplication());
				this.finish();
				startActivity(getIntent());
				break;
			case locale:
				// restart the activity so the new locale is applied
				Locale.setDefault((Locale) pref.get(this));
				this.finish();
				startActivity(getIntent());
				break;
			case keep:
				// The stored value is read as a number of days; each change of keep starts a new,
				// independent task.
				final int days = (Integer) pref.get(this);
				final CleanupTask task = new CleanupTask(this, days);
				task.execute(new Void[0]);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before super.onCreate and any inflation, or the views are built with the
		// previous theme.
		Application.setTheme(this);
		super.onCreate(savedInstanceState);
		// Has to run before the findTypedPreference calls below; without it they return null and
		// setting their listeners throws.
		addPreferencesFromResource(R.xml.settings);

		// Goes through the overridden setContentView, which wraps the layout in the template and
		// sets adPanel.
		setContentView(R.layout.settings);

		final ListView listView = (ListView) findViewById(R.id.list);

		final ElementList<Integer> listData = new ElementList<Integer>(this);
		listData.setBinderFunction(SettingsItemHolder::new);
		listData.setResource(R.layout.settings_item);
		// Rows hold only indices into settingsItems, and SettingsItemHolder turns each index
		// into an icon and a text.
		for (int k = 0; k < settingsItems.length; k++) {
			listData.add(k);
		}
		listView.setAdapter(listData);
		listView.setOnItemClickListener(this::onItemClick);

		this.themePreference = findTypedPreference(AppPreference.theme);
		this.wifiOnlyPreference = findTypedPreference(AppPreference.wifi_only);
		this.chargeOnlyPreference = findTypedPreference(AppPreference.charge_only);
		this.chargeBatteryLevelPreference = findTypedPreference(AppPreference.batt_level_charge);
		this.batteryLevelPreference = findTypedPreference(AppPreference.batt_level);

		// Each listener gets the activity, its key, a warning string and a setter for its widget;
		// charge_only uses updateBatteryState so that toggling it also enables or disables the
		// battery-level slider.
		this.themePreference.setOnPreferenceChangeListener(new PreferenceChangeListener<>(
				this, AppPreference.theme, R.string.warn_light_theme, this.themePreference::setValue));
		this.wifiOnlyPreference.setOnPreferenceChangeListener(new PreferenceChangeListener<>(
				this, AppPreference.wifi_only, R.string.warn_updates, this.wifiOnlyPreference::setChecked));
		this.batteryLevelPreference
				.setOnPreferenceChangeListener(new PreferenceChangeListener<>(this,
						AppPreference.batt_level, R.string.warn_updates, this.batteryLevelPreference::setValue));
		this.chargeOnlyPreference.setOnPreferenceChangeListener(new PreferenceChangeListener<>(
				this, AppPreference.charge_only, R.string.warn_updates, this::updateBatteryState));
		this.chargeBatteryLevelPreference.setOnPreferenceChangeListener(new PreferenceChangeListener<>(
				this, AppPreference.batt_level_charge, R.string.warn_updates,
				this.chargeBatteryLevelPreference::setValue));

		// Initial state mirrors the stored flag: with charge_only true the plain battery-level
		// slider starts disabled.
		this.batteryLevelPreference.setEnabled(!(Boolean) AppPreference.charge_only.get(this));

		preferences = AppPreference.getPrefs(this);
		// Registered after all widgets are wired, and removed again in onDestroy.
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * For true the checkbox is checked and batteryLevelPreference is disabled; for false the
	 * reverse. A null value would fail on unboxing.
	 */
	final private void updateBatteryState(final Boolean value) {
		chargeOnlyPreference.setChecked(value);

		batteryLevelPreference.setEnabled(!value);
	}

	@Override
	public void onBackPressed() {
		// When an ad is due, finish waits until the interstitial is closed; adPanel is set in
		// setContentView, so it exists once onCreate has run.
		if (application.shouldShowAd(false)) {
			this.adPanel.setInterstitialClosedListener(this::finish);
			this.adPanel.showInterstitial();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// The template is inflated without a parent. The real layout goes into its content frame
		// at MATCH_PARENT in both directions.
		final View rootView = getLayoutInflater().inflate(R.layout.template, null);
		final ViewGroup contentFrame = (ViewGroup) rootView.findViewById(R.id.content);
		final View view = getLayoutInflater().inflate(layoutResID, null);

		contentFrame.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setContentView(rootView);

		// Looked up after the template becomes the content view, so the ad view belongs to the
		// template and not to the inner layout.
		this.adPanel = (AdPanel) findViewById(R.id.adView);
	}

	@Override
	protected void onDestroy() {

		// Detaching the listeners and the shared-preference callback stops further callbacks into
		// this activity once it is destroyed.
		themePreference.setOnPreferenceChangeListener(null);
		wifiOnlyPreference.setOnPreferenceChangeListener(null);
		batteryLevelPreference.setOnPreferenceChangeListener(null);
		chargeOnlyPreference.setOnPreferenceChangeListener(null);
		chargeBatteryLevelPreference.setOnPreferenceChangeListener(null);

		preferences.unregisterOnSharedPreferenceChangeListener(this);
		preferences = null;
		super.onDestroy();
	}

	/**
	 * The enum constant's name is the preference key, and T is taken from the assignment target;
	 * if the preference has another type, the cast fails with ClassCastException at the caller.
	 */
	private <T extends Preference> T findTypedPreference(final AppPreference setting) {
		return (T) super.findPreference(setting.name());
	}

	/**
	 * Binds a settingsItems index to a row, taking the icon and the text from that entry.
	 */
	static class SettingsItemHolder extends ViewHolder<Integer> {

		SettingsItemHolder(View view) {
			super(view, 0);
		}

		@Override
		public void setValue(Integer value) {
			super.setValue(value);
			setIcon(settingsItems[value].icon);
			setText(settingsItems[value].text);
		}
	}

	/**
	 * onPreExecute runs on the UI thread, shows the dialog and binds, with this task as the
	 * connection; onServiceConnected fills serviceHolder; doInBackground waits on it and calls
	 * cleanup; onPostExecute unbinds and dismisses. The context is the activity that started it.
	 */
	static final class CleanupTask extends AsyncTask<Void, Void, Void> implements ServiceConnection {

		private final ValidReference<StationsApi> serviceHolder = new ValidReference<StationsApi>();
		private ProgressDialog progressDialog;
		private final Context context;
		private final int days;

		CleanupTask(Context context, int days) {
			this.context = context;
			this.days = days;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			final String tx = this.context.getResources().getString(R.string.init_cleanup);
			// Empty title, indeterminate, not cancelable, so the user cannot leave the dialog
			// until onPostExecute dismisses it.
			this.progressDialog = ProgressDialog.show(this.context, "", tx, true, false);

			StationsService.startAndBind(context, this);
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			this.serviceHolder.set(((StationsBinder) binder).getService());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			this.serviceHolder.set(null);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// blocks until the service is connected
				this.serviceHolder.get().cleanup(this.days);
			} catch (final InterruptedException e) {
				// If interrupted, cleanup is skipped, but onPostExecute still unbinds and
				// dismisses the dialog.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Unbinds the same connection object that startAndBind received in onPreExecute.
			context.unbindService(this);
			this.progressDialog.dismiss();
			super.onPostExecute(result);
		}
	}

	/**
	 * Non-generic, so the generated subclass meets HasViews.findViewById (SDK 35's is generic).
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

}
