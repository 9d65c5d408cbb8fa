/*
 * Gives activities a common base that can bind to the stations service, load data in a background
 * task behind a wait screen, and build the options menu from registered entries. In BACKGROUND
 * launch mode the content sits in a ViewSwitcher, which shows child 0 while InitTask runs
 * onInitExecute off the UI thread and child 1 afterwards. When the service is needed, binding is
 * posted to run after onCreate and initialisation starts once the service connects; otherwise
 * initialisation is posted directly. It also routes swipes and d-pad keys, restarts on a locale or
 * theme change, and wraps content in an ad template when ads are enabled.
 */
package elrevo.android.stations.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import elrevo.android.ad.AdColonyHelper;
import elrevo.android.ad.AdPanel;
import elrevo.android.app.ActivityBase;
import elrevo.android.stations.Application;
import elrevo.android.stations.R;
import elrevo.android.stations.service.StationsApi;
import elrevo.android.stations.service.StationsBinder;
import elrevo.android.stations.service.StationsService;
import elrevo.logging.Logger;

import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public abstract class AbstractActivity<DataType> extends ActivityBase implements SwipeTouchListener.OnSwipeListener
{
	/**
	 * Starts itself on construction: the lifecycle hooks run on the UI thread, onInitExecute runs
	 * on a worker thread, and progress sent through the Callback interface is passed back to the
	 * UI thread with publishProgress.
	 */
	private class InitTask extends AsyncTask<Object, Object, DataType> implements Callback
	{
		InitTask()
		{
			execute();
		}

		@Override
		public void onResult(final int message, final int progress, final Object data)
		{
			// The int arguments are boxed to Integer here, which onProgressUpdate casts back.
			publishProgress(message, progress, data);
		}

		@Override
		protected DataType doInBackground(final Object... params)
		{
			logTrace("on-init-execute");
			return onInitExecute(this);
		}

		@Override
		protected void onPostExecute(final DataType result)
		{
			logTrace("on-init-finished");
			onInitFinished(result);
			// showContent comes after onInitFinished, so subclasses fill their views before those
			// views become visible.
			showContent();
		}

		@Override
		protected void onPreExecute()
		{
			logTrace("on-init-prepare");
			showWait();
			onInitPrepare();
		}

		@Override
		protected void onProgressUpdate(final Object... values)
		{
			logTrace("on-init-progress");
			onInitProgress(((Integer) values[0]).intValue(), ((Integer) values[1]).intValue(), values[2]);
		}
	}

	/**
	 * One options-menu item, whose string resource serves as both item id and title.
	 */
	private static class MenuEntry
	{
		final int resource;
		final int drawable;
		final boolean showAsAction;
		boolean enabled = true;
		boolean visible = true;

		MenuEntry(final int resource, final int drawable, final boolean showAsAction)
		{
			this.resource = resource;
			this.drawable = drawable;
			this.showAsAction = showAsAction;
		}
	}

	private class StationsConnection implements ServiceConnection
	{
		@Override
		public void onServiceConnected(final ComponentName name, final IBinder binder)
		{
			onServiceBound(((StationsBinder) binder).getService());
		}

		@Override
		public void onServiceDisconnected(final ComponentName name)
		{
			AbstractActivity.this.stationsService = null;
		}
	}

	// cleared once MenuItem.setShowAsAction turns out to be unavailable
	private static boolean showAsActionSupported = true;

	private final Logger uiDumpLog = Logger.forName("UI_DUMP." + getClass().getSimpleName());

	private NavigationMode launchMode;

	/**
	 * The order of addMenuEntry calls sets the menu order; adding the same resource again replaces
	 * the entry but keeps its original position.
	 */
	private final Map<Integer, MenuEntry> menuEntries = new LinkedHashMap<Integer, MenuEntry>();
	private final int contentId;

	private final ServiceConnection serviceConnection;

	/**
	 * Set by onServiceBound and cleared on disconnect; read through getStationsService.
	 */
	private StationsApi stationsService;
	/**
	 * True only when bindService succeeded, and onDestroy unbinds only in that case.
	 */
	private boolean stationsBound;
	private SwipeTouchListener touchHandler;
	private Locale locale;
	private String theme;
	/**
	 * Non-null only in BACKGROUND launch mode; showWait and showContent depend on it.
	 */
	private ViewSwitcher switcher;
	private AdPanel adPanel;
	private Application application;

	public AbstractActivity(final int contentId, final boolean stationServiceNeeded)
	{
		this.contentId = contentId;
		this.serviceConnection = stationServiceNeeded
				? new StationsConnection()
				: null;
	}

	public AbstractActivity(final int contentId)
	{
		this(contentId, true);
	}

	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev)
	{
		// The swipe listener sees each touch first, and a touch it consumes never reaches the
		// views.
		return this.touchHandler.onTouch(null, ev) || super.dispatchTouchEvent(ev);
	}

	@Override
	public Resources getResources()
	{
		// Every resource lookup passes through AppUtils.applyLocale with the current locale
		// preference.
		return AppUtils.applyLocale(super.getResources(), AppPreference.locale.get(this));
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				// The left d-pad key acts as a right swipe, which by default finishes the
				// activity.
				if (this.onSwipe(SwipeTouchListener.SwipeDirection.SWIPE_RIGHT, 0)) {
					return true;
				}
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (this.onSwipe(SwipeTouchListener.SwipeDirection.SWIPE_LEFT, 0)) {
					return true;
				}
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item)
	{
		return onMenuEntrySelected(item.getItemId()) ? true : super.onOptionsItemSelected(item);
	}

	@Override
	public final boolean onPrepareOptionsMenu(final Menu menu)
	{
		final boolean result = super.onPrepareOptionsMenu(menu);

		final int groupId = 0;
		int order = 0;

		// The menu is rebuilt from menuEntries on each prepare, so changes made by updateMenuEntry
		// show up the next time it runs.
		menu.clear();
		for (final MenuEntry o: this.menuEntries.values()) {
			if (!o.visible) {
				continue;
			}

			final MenuItem i = menu.add(groupId, o.resource, order++, o.resource);

			// A drawable value is tried first as a theme attribute and, if it does not resolve, is
			// used directly as a drawable id.
			if (o.drawable > 0) {
				final TypedValue v = new TypedValue();

				if (getTheme().resolveAttribute(o.drawable, v, true)) {
					i.setIcon(v.resourceId);
				} else {
					i.setIcon(o.drawable);
				}
			} else if (!o.enabled) {
				// Only disabled entries without their own icon get the disabled icon.
				i.setIcon(R.drawable.disabled);
			}

			i.setEnabled(o.enabled);
			if (showAsActionSupported) {
				try {
					// Only entries that have an icon are placed in the action bar.
					if (o.showAsAction && o.drawable > 0) {
						i.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					}
				} catch (final NoSuchMethodError e) {
					showAsActionSupported = false;
				}
			}
		}

		return result;
	}

	@Override
	public boolean onSwipe(final SwipeTouchListener.SwipeDirection direction, final float velocity)
	{
		switch (direction) {
			case SWIPE_RIGHT:
				this.finish();
				return true;
		}

		return false;
	}

	@Override
	protected void applyContentView(final View view, final ViewGroup.LayoutParams params)
	{
		// Null params default to filling the parent in both directions.
		final ViewGroup.LayoutParams myParams = params == null
				? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
				: params;

		if (this.switcher != null) {
			// In BACKGROUND mode the content becomes a child of the switcher, appended after the
			// children of the wait layout.
			this.switcher.addView(view, myParams);
		} else {
			if (isAdEnabled()) {
				// With ads enabled, the content goes into the template's content slot and the
				// template becomes the activity's view.
				final View v = getLayoutInflater().inflate(R.layout.template, null);

				final ViewGroup content = (ViewGroup) v.findViewById(R.id.content);
				content.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				super.applyContentView(v, myParams);
			} else {
				super.applyContentView(view, myParams);
			}
		}

		// Null when the applied layout has no adView.
		this.adPanel = (AdPanel) findViewById(R.id.adView);
	}

	protected final void addMenuEntry(final int resource, final int drawable, final boolean showAsAction)
	{
		this.menuEntries.put(resource, new MenuEntry(resource, drawable, showAsAction));
	}

	protected final void showWait()
	{
		// Child 0 is the wait view; this works only in BACKGROUND mode, because switcher is null
		// otherwise.
		this.switcher.setDisplayedChild(0);
	}

	protected void forward(final Class<? extends Activity> clazz)
	{
		// Keeps the action of the current intent.
		forward(clazz, getIntent().getAction());
	}

	protected void forward(final Class<? extends Activity> clazz, final String action)
	{
		forward(clazz, action, 0);
	}

	protected void forward(final Class<? extends Activity> clazz, final String action, final int flags)
	{
		logTrace("forward to %s", clazz.getName());

		final Intent forward = new Intent();
		final Intent intent = getIntent();

		forward.setAction(action);
		forward.setData(intent.getData());
		forward.setClass(this, clazz);
		forward.setFlags(flags);
		// Copies the current intent's data URI and all of its extras into the forwarded intent.
		forward.putExtras(intent);

		startActivity(forward);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		// The theme is set before super.onCreate so that views created afterwards use it.
		Application.setTheme(this);

		this.application = (Application) getApplication();

		super.onCreate(savedInstanceState);

		AdColonyHelper.initialize(this, R.string.ad_colony_id, R.array.ad_colony_zones);

		setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);

		final Intent intent = getIntent();

		// Action, data, extras and saved state are dumped only when INFO logging is enabled.
		if (isLoggable(Logger.Level.INFO)) {
			final Bundle extras = intent.getExtras();

			logInfo("ACTION: %s", intent.getAction());
			final Uri data = intent.getData();
			if (data != null) {
				logInfo("DATA: %s", data);
			}
			if (extras != null) {
				for (final String k: extras.keySet()) {
					logInfo("BUNDLE: %s = %s", k, extras.get(k));
				}
			}
			if (savedInstanceState != null) {
				for (final String k: savedInstanceState.keySet()) {
					logInfo("SAVED: %s = %s", k, savedInstanceState.get(k));
				}
			}
		}

		this.launchMode = getLaunchMode(intent);

		logInfo("pre-create returned %s", this.launchMode);

		final Handler han = new Handler();

		// Posting to the handler makes binding or initialisation run only after onCreate has
		// returned, including any subclass code that follows super.onCreate.
		if (this.serviceConnection != null) {
			han.post(BindStationsRunnable.create(this));
		} else if (this.launchMode == NavigationMode.BACKGROUND) {
			han.post(StartInitRunnable.create(this));
		}

		// Remembered so that onStart can detect a preference change.
		this.locale = AppPreference.locale.get(this);
		this.theme = AppPreference.theme.get(this);
		this.touchHandler = new SwipeTouchListener(this, this);

		if (this.launchMode == NavigationMode.BACKGROUND) {
			final View w = getLayoutInflater().inflate(R.layout.wait, null);

			setContentView(w);

			// From here on, applyContentView places new views inside this switcher.
			this.switcher = (ViewSwitcher) w;
		}

		// A contentId of 0 or less means no layout is inflated here.
		if (this.contentId > 0) {
			setContentView(getLayoutInflater().inflate(this.contentId, null));
		}

		// FINISH mode still builds the content before the activity finishes.
		if (this.launchMode == NavigationMode.FINISH) {
			finish();
		}

		if (this.uiDumpLog.isEnabled(Logger.Level.TRACE)) {
			final Formatter fmt = new Formatter();
			final StringBuilder spaces = new StringBuilder(" ");

			fmt.format("<%s>\n", getClass().getName());
			dumpView(fmt, getContentView(), spaces);
			fmt.format("</%s>", getClass().getName());

			this.uiDumpLog.trace("%s", fmt);
		}
	}

	final void bindStations()
	{
		// Records whether binding succeeded so that onDestroy knows whether to unbind.
		this.stationsBound = StationsService.startAndBind(this, this.serviceConnection);
	}

	protected final void showContent()
	{
		this.switcher.setDisplayedChild(1);
	}

	final void startInitFromBind()
	{
		startInit();
	}

	private void dumpView(final Formatter fmt, final View view, final StringBuilder spaces)
	{
		if (view != null) {
			final String type = view.getClass().getName();

			// Writes each view as a tag with its id in eight hex digits, e.g. 0x7f0a0012 as
			// 7f0a0012; only groups get closing tags.
			fmt.format("%s<%s id=\"%08x\">\n", spaces, type, view.getId());

			if (ViewGroup.class.isInstance(view)) {
				final ViewGroup g = (ViewGroup) view;

				// Adds one more space for each nesting level and removes it again after the
				// children.
				spaces.append(" ");
				for (int z = g.getChildCount(), k = 0; k < z; ++k) {
					dumpView(fmt, g.getChildAt(k), spaces);
				}
				spaces.deleteCharAt(spaces.length() - 1);

				fmt.format("%s</%s>\n", spaces, view.getClass().getName());
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Unbinds once bound, whether or not the service has connected yet.
		if (this.stationsBound) {
			unbindService(this.serviceConnection);
		}

		super.onDestroy();
	}

	/**
	 * Runs on InitTask's worker thread; any subclass that starts initialisation must override it,
	 * and it may report progress through callback.
	 */
	protected DataType onInitExecute(final Callback callback)
	{
		throw new UnsupportedOperationException("must implement onInitExecute");
	}

	protected void onInitFinished(final DataType result)
	{

	}

	protected void onInitPrepare()
	{
	}

	protected void onInitProgress(final int message, final int progress, final Object data)
	{
	}

	protected boolean onMenuEntrySelected(final int resource)
	{
		switch (resource) {
			case R.string.menu_search:
				onSearchRequested();
				return true;

			case R.string.menu_settings:
				forward(SettingsActivity_.class);
				return true;

			case R.string.menu_alarm_see:
				launch(AlarmsView_.class);
				return true;

			default:
				return false;
		}
	}

	/**
	 * Subclasses pick the mode from the intent; with DEFAULT, no wait screen is built and no
	 * initialisation starts automatically.
	 */
	protected NavigationMode getLaunchMode(final Intent intent)
	{
		return NavigationMode.DEFAULT;
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// If the locale or theme preference has changed since onCreate, the activity restarts so
		// both are applied again.
		if (!AppPreference.locale.get(this).equals(this.locale)
				|| !AppPreference.theme.get(this).equals(this.theme)) {
			restart();
		}
	}

	@Override
	protected void onPause()
	{
		AdColonyHelper.pause();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		AdColonyHelper.resume(this);
	}

	protected StationsApi getStationsService()
	{
		// The two messages tell apart an activity built without the service from one that is still
		// waiting for the connection.
		if (this.stationsService == null) {
			if (this.serviceConnection == null) {
				throw new IllegalStateException("the stations service is disabled");
			} else {
				throw new IllegalStateException("the stations service is not bound yet");
			}
		}

		return this.stationsService;
	}

	protected final void hideAd()
	{
		if (isAdEnabled()) {
			this.adPanel.setVisibility(View.GONE);
		}
	}

	protected void startInit()
	{
		new InitTask();
	}

	void showStatusWarning()
	{
		// Each status maps to one warning toast, with OK mapped to the no-programmes warning.
		switch (getStationsService().getStatus()) {
			case OK:
				AppUtils.showToast(this, R.string.warn_no_programmes, false);
				break;

			case LOW_BATTERY:
				AppUtils.showToast(this, R.string.warn_low_battery, false);
				break;

			case NO_NETWORK:
				AppUtils.showToast(this, R.string.warn_internet, false);
				break;

			case WIFI_ONLY:
				AppUtils.showToast(this, R.string.warn_wifi_only, false);
				break;

			case CHARGE_ONLY:
				AppUtils.showToast(this, R.string.warn_charge_only, false);
				break;
		}
	}

	public final boolean isAdEnabled()
	{
		return this.application.isAdEnabled();
	}

	final void onServiceBound(final StationsApi service)
	{
		logTrace("on-service-bound");
		this.stationsService = service;

		// Initialisation waits for the service only in BACKGROUND mode.
		if (this.launchMode == NavigationMode.BACKGROUND) {
			startInit();
		}
	}

	@Override
	public void onBackPressed()
	{
		if (this.application.shouldShowAd(false)) {
			// The interstitial's close listener finishes the activity in place of the default back
			// handling.
			this.adPanel.setInterstitialClosedListener(ActivityFinisher.create(this));
			this.adPanel.showInterstitial();
		} else {
			super.onBackPressed();
		}
	}

	protected final void updateMenuEntry(final int resource, final boolean visible, final boolean enabled)
	{
		final MenuEntry o = this.menuEntries.get(resource);

		// Only resources registered with addMenuEntry are accepted.
		if (o == null) {
			throw new IllegalArgumentException();
		}

		o.visible = visible;
		o.enabled = enabled;
		try {
			// Platforms without invalidateOptionsMenu throw NoSuchMethodError; the change then
			// appears the next time onPrepareOptionsMenu runs.
			invalidateOptionsMenu();
		} catch (final NoSuchMethodError e) {
		}
	}

	void restart()
	{
		// Relaunches with the same intent, so its action, data and extras carry over to the new
		// instance.
		finish();
		startActivity(getIntent());
	}

	void launch(final Class<? extends Activity> cls)
	{
		// Starts the target with a fresh intent, whereas forward copies the action, data and
		// extras.
		startActivity(new Intent(this, cls));
	}
}
