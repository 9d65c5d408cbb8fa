/*
 * Drives the browsing activities through Robolectric against a real StationsService and a database
 * seeded in install(). install() fixes the locale and version preferences, makes AsyncTask work
 * run inline, writes programmes through DatabaseStationStore, then creates the service and
 * registers its binder so that activities binding to StationsService receive it. Tests check
 * effects through the same binder's api. The helpers open activities and idle the main looper,
 * follow chains of started activities, click menu items, finish flipper slides, swipe, and read
 * row texts and the swipe indicator. Each test then walks one screen or search path.
 */
package elrevo.android.stations.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import elrevo.android.stations.R;
import elrevo.android.stations.model.DatabaseStationStore;
import elrevo.android.stations.model.DateUtils;
import elrevo.android.stations.model.Programme;
import elrevo.android.stations.model.Station;
import elrevo.android.stations.service.StationsApi;
import elrevo.android.stations.service.StationsBinder;
import elrevo.android.stations.service.StationsDbCallback;
import elrevo.android.stations.service.StationsService;

import java.util.ArrayList;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The browsing screens on the installed stations with programmes in the store: Channel One (1) and
 * Channel One HD (7) every two hours over yesterday, today and tomorrow (News every six hours,
 * films with an IMDB id), News 24 (2) at 05:00, 03:00 and 05:00 a day later.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class BrowseTest
{
	/**
	 * One hour in milliseconds; programme start times are DAY plus whole hours.
	 */
	static final long H = 3600_000L;
	/** 04:00 of today's listing day. */
	static final long DAY = DateUtils.dayCalendar(null).getTimeInMillis();

	final Application app = RuntimeEnvironment.getApplication();
	ServiceController<StationsService> host;
	StationsApi api;

	@Before
	public void install()
	{
		AppPreference.locale.set(this.app, AppPreference.locale.getDefault());
		AppPreference.version.set(this.app, AppUtils.getVersionCode(this.app));
		// AsyncTask work now runs on the calling thread, so its results are in place once the main
		// looper is idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

		// Opened only to seed programmes and released before the service is created.
		final DatabaseStationStore store = new DatabaseStationStore("stations.db", this.app, new StationsDbCallback(this.app, null));

		final List<Integer> hours = new ArrayList<>();

		// Starts at -24, -22 … 46: twelve programmes for each of yesterday's, today's and
		// tomorrow's listing days; 46 hours is 02:00, which still belongs to tomorrow.
		for (int h = -24; h < 48; h += 2) {
			hours.add(h);
		}
		set(store, 1, hours);
		set(store, 7, hours);
		set(store, 2, Arrays.asList(1, 23, 25));
		store.release();

		this.host = Robolectric.buildService(StationsService.class).create();
		final IBinder binder = this.host.get().onBind(new Intent(this.app, StationsService.class));

		this.api = ((StationsBinder) binder).getService();
		// bindService calls for StationsService now receive this same binder, so screens and api
		// share one service.
		shadowOf(this.app).setComponentNameAndServiceForBindService(new ComponentName(this.app, StationsService.class), binder);
	}

	@After
	public void release()
	{
		// Destroys the service created in install().
		this.host.destroy();
	}

	/**
	 * Each hour h becomes a programme starting at DAY + h hours. Station 2 gets "At h" titles;
	 * others get title(h). IMDB ids are null for multiples of 6, otherwise "01" + h, e.g. h = 26
	 * gives "0126". The details mix HTML tags and a script for the stripping check.
	 */
	static void set(final DatabaseStationStore store, final int sid, final List<Integer> hours)
	{
		final Station s = store.findById(Station.class, sid);
		final List<Programme> list = new ArrayList<>();

		for (final int h: hours) {
			final Programme p = new Programme(s);

			p.setStartTime(new Date(DAY + h * H));
			p.setTitle(sid == 2 ? "At " + h : title(h));
			p.setDetails("<b>Bold</b> text<script>var x;</script> more");
			p.setImdb(h % 6 == 0 ? null : "01" + h);
			list.add(p);
		}
		store.setProgrammes(s, list);
	}

	static String title(final int hours)
	{
		// With Java's remainder -24 and 6 give "News", while -22 gives "Film -22" because -22 % 6
		// is -4.
		return hours % 6 == 0 ? "News" : "Film " + hours;
	}

	static void settle()
	{
		// Runs every task queued on the main looper, including posted UI updates.
		shadowOf(Looper.getMainLooper()).idle();
	}

	<T extends Activity> T open(final Class<T> cls, final Intent intent)
	{
		// setup() takes the activity through create, start, resume and visible, and the intent's
		// component is set to cls first.
		final T a = Robolectric.buildActivity(cls, intent.setClass(this.app, cls)).setup().get();

		settle();
		return a;
	}

	Intent started()
	{
		// Pops the next started activity intent; null once none are left.
		return shadowOf(this.app).getNextStartedActivity();
	}

	/** Opens the screens started one after the other; returns the last. */
	Activity follow(Activity a) throws ClassNotFoundException
	{
		// A started intent names its activity class, which is opened in turn until no further
		// start is queued.
		for (Intent next = started(); next != null; next = started()) {
			a = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		}
		return a;
	}

	static void menu(final Activity a, final int id)
	{
		shadowOf(a).clickMenuItem(id);
		settle();
	}

	static boolean enabled(final Activity a, final int id)
	{
		// Invalidating and idling makes the menu be prepared again, so visibility and enabled
		// state are current; a missing item counts as disabled.
		a.invalidateOptionsMenu();
		settle();
		final MenuItem item = shadowOf(a).getOptionsMenu().findItem(id);

		return item != null && item.isVisible() && item.isEnabled();
	}

	/** Robolectric's ViewAnimator switches pages without animating: run the out animation to its end, as drawing does. */
	static void endSlide(final Activity a)
	{
		final Animation out = ((ViewFlipper) a.findViewById(R.id.flipView)).getOutAnimation();

		// Starting at 0, a transformation at time 0 and then one at the duration drives the
		// animation to its end, so its end listener fires before settle() runs anything it posted.
		out.setStartTime(0);
		out.getTransformation(0, new Transformation());
		out.getTransformation(out.getDuration(), new Transformation());
		settle();
	}

	static void swipeLeft(final Activity a)
	{
		final long t = SystemClock.uptimeMillis();

		// One gesture from x = 400 to x = 100 at y = 300 within 20 ms, a leftward fling of 300
		// pixels.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 250, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 300, 0));
		endSlide(a);
	}

	static String text(final View v, final int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The info field of each row in the list or grid (on the flip page shown), ad rows left out. */
	static List<String> rows(final Activity a, final int id, final int info)
	{
		final ViewFlipper flip = (ViewFlipper) a.findViewById(R.id.flipView);
		// With a flipper only the page shown is searched. Only laid-out children are read, and
		// rows without the info view, ad rows, are skipped.
		final AdapterView<?> list = (AdapterView<?>) (flip != null ? flip.getCurrentView() : a.getWindow().getDecorView()).findViewById(id);
		final List<String> out = new ArrayList<>();

		for (int k = 0; k < list.getChildCount(); k++) {
			if (list.getChildAt(k).findViewById(info) != null) {
				out.add(text(list.getChildAt(k), info));
			}
		}
		return out;
	}

	static List<String> titles(final Activity a)
	{
		return rows(a, R.id.list, R.id.info1);
	}

	/** The swipe indicator's text, then "<" and ">" for the arrows shown. */
	static String indicator(final Activity a)
	{
		final ViewGroup v = (ViewGroup) a.findViewById(R.id.swipe_indi);

		// E.g. "Next <>" with both arrows, "Later <" with only the left one.
		return ((TextView) v.getChildAt(0)).getText() + " " + (v.getChildAt(1).getVisibility() == View.VISIBLE ? "<" : "")
				+ (v.getChildAt(2).getVisibility() == View.VISIBLE ? ">" : "");
	}

	@Test
	public void groupsOpenStationsAndMenus()
	{
		GroupsActivity_ groups = open(GroupsActivity_.class, new Intent());

		// Position 1 is the group with id 1, checked through the GROUP extra of the started
		// intent.
		assertEquals(Arrays.asList("All stations", "Romanian"), titles(groups).subList(0, 2));
		((AdapterView<?>) groups.findViewById(R.id.list)).performItemClick(null, 1, 0);
		assertEquals(1, ((StationGroup) started().getSerializableExtra("GROUP")).id);
		final int[] entries = { R.string.menu_current, R.string.menu_alarm_see, R.string.menu_settings };
		// Each menu entry is paired by index with the screen it should start.
		final Class<?>[] screens = { CurrentActivity_.class, AlarmsView_.class, SettingsActivity_.class };

		for (int k = 0; k < entries.length; k++) {
			menu(groups, entries[k]);
			assertEquals(screens[k].getName(), started().getComponent().getClassName());
		}
		this.api.addStation(this.api.getStation(3));
		// After station 3 becomes a favourite, a freshly opened groups list puts "Favourites"
		// first.
		groups = open(GroupsActivity_.class, new Intent());
		assertEquals("Favourites", titles(groups).get(0));
	}

	@Test
	public void stationsGridOpensListing()
	{
		// Group 12's header reads "HD" and holds only Channel One HD, so grid position 0 starts a
		// listing for station 7.
		final StationsActivity_ s = open(StationsActivity_.class, new Intent().putExtra("GROUP", StationGroup.fromId(12)));
		final AdapterView<?> grid = (AdapterView<?>) s.findViewById(R.id.grid);

		assertEquals("HD", text(s.findViewById(R.id.head), R.id.info1));
		assertEquals(Arrays.asList("Channel One HD"), rows(s, R.id.grid, R.id.info1));
		assertNotNull(((ImageView) grid.getChildAt(0).findViewById(R.id.icon)).getDrawable());
		grid.performItemClick(null, 0, 0);
		assertEquals(7, started().getIntExtra("SID", 0));
	}

	@Test
	public void listingPagesDaysTogglesFavouriteAndOpensProgramme()
	{
		final ListingActivity_ l = open(ListingActivity_.class, new Intent().putExtra("SID", 1));

		// Today's page begins at DAY + 0 (News), then 2 and 4 hours; both arrows show because
		// yesterday and tomorrow have pages.
		assertEquals(Arrays.asList("News", "Film 2", "Film 4"), titles(l).subList(0, 3));
		assertTrue(indicator(l).endsWith(" <>"));
		menu(l, R.string.menu_next_day);
		endSlide(l);
		// Tomorrow's page starts at 24 hours (News), so its second row is Film 26; it is the last
		// day, so only "<" shows and next day is disabled.
		assertEquals("Film 26", titles(l).get(1));
		assertTrue(indicator(l).startsWith(String.format("%tA, ", new Date(DAY + 24 * H))) && indicator(l).endsWith(" <"));
		assertFalse(enabled(l, R.string.menu_next_day));
		// D-pad left goes back to today; the swipe then moves forward to tomorrow again.
		l.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		endSlide(l);
		assertEquals("Film 2", titles(l).get(1));
		swipeLeft(l);
		assertEquals("Film 26", titles(l).get(1));

		menu(l, R.string.menu_fav_add);
		// Adding a favourite shows StationCodeDialog, and the station is already marked favourite
		// with the remove entry enabled.
		assertTrue(ShadowDialog.getLatestDialog() instanceof StationCodeDialog);
		assertTrue(this.api.getStation(1).isFavourite() && enabled(l, R.string.menu_fav_del));
		menu(l, R.string.menu_fav_del);
		assertFalse(this.api.getStation(1).isFavourite() || enabled(l, R.string.menu_fav_del));

		((AdapterView<?>) ((ViewFlipper) l.findViewById(R.id.flipView)).getCurrentView().findViewById(R.id.list)).performItemClick(null, 1, 0);
		final Intent programme = started();

		assertEquals(IntentAction.VIEW_PROGRAMME.actionName, programme.getAction());
		// Row 1 of tomorrow's page is Film 26, and the started intent carries its programme id.
		assertEquals("Film 26", this.api.getProgramme(programme.getIntExtra("PID", 0)).getTitle());
	}

	@Test
	public void listingWithoutProgrammesWarns()
	{
		final ConnectivityManager cm = (ConnectivityManager) this.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();

		// An internet-capable Wi-Fi network is active while station 3, seeded with no programmes,
		// is opened.
		shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

		final ListingActivity_ l = open(ListingActivity_.class, new Intent().putExtra("SID", 3));

		assertEquals("Movie House", text(l.findViewById(R.id.station), R.id.info1));
		assertEquals("No programmes yet.", ShadowToast.getTextOfLatestToast());
	}

	/** Ads on: ten programmes take an ad row at 7 and the last still has its row; a new ad index reaches the list. */
	@Test
	public void listingAdRowKeepsEveryProgramme()
	{
		final DatabaseStationStore store = new DatabaseStationStore("stations.db", this.app, new StationsDbCallback(this.app, null));

		set(store, 3, Arrays.asList(0, 2, 4, 6, 8, 10, 12, 14, 16, 18));
		store.release();
		final ListingActivity_ l = open(ListingActivity_.class, new Intent().putExtra("SID", 3));
		final ListView list = (ListView) ((ViewFlipper) l.findViewById(R.id.flipView)).getCurrentView().findViewById(R.id.list);
		final AdInsertingAdapter ads = (AdInsertingAdapter) list.getAdapter();

		assertEquals(11, list.getCount());
		assertNull(ads.getItem(7));
		assertEquals(new Date(DAY + 18 * H), ((Programme) ads.getItem(10)).getStartTime());
		// The list's count changes to 10 as soon as the adapter gets the new ad index.
		ads.setAdIndex(10);
		assertEquals(10, list.getCount());
	}

	/** Days start at 04:00: 03:00 belongs to the day before, and the 05:00 a day later has a page. */
	@Test
	public void listingDayStartsAt4()
	{
		final ListingActivity_ l = open(ListingActivity_.class, new Intent().putExtra("SID", 2));

		// At 1 (05:00) and At 23 (03:00 the next morning) share today's page; nothing is earlier,
		// so only ">" shows.
		assertEquals(Arrays.asList("At 1", "At 23"), titles(l));
		assertTrue(indicator(l).endsWith(" >"));
		menu(l, R.string.menu_next_day);
		endSlide(l);
		assertEquals(Arrays.asList("At 25"), titles(l));
	}

	private int programmeAt(final int sid, final int hours)
	{
		// Valid only for stations seeded every two hours from -24 and listed in start order: hours
		// 26 gives index (26 + 24) / 2 = 25.
		return this.api.getProgrammes(this.api.getStation(sid)).get((hours + 24) / 2).getId();
	}

	@Test
	public void programmeDetailsImdbAndSimilar()
	{
		final Intent view = new Intent(IntentAction.VIEW_PROGRAMME.actionName);
		ProgrammeActivity_ p = open(ProgrammeActivity_.class, view.putExtra("PID", programmeAt(1, 26)));

		assertEquals("Film 26", text(p.findViewById(R.id.programme), R.id.info1));
		// Tags are dropped and the script's content with them: "<b>Bold</b> text<script>var
		// x;</script> more" reads "Bold text more".
		assertEquals("Bold text more", text(p.getWindow().getDecorView(), R.id.about));
		assertTrue(enabled(p, R.string.menu_imdb));
		menu(p, R.string.menu_imdb);
		// The IMDB id "0126" of Film 26 becomes the title path "tt0126".
		assertEquals(Uri.parse("http://m.imdb.com/title/tt0126"), started().getData());

		p = open(ProgrammeActivity_.class, view.putExtra("PID", programmeAt(1, 24)));
		// At 24 hours the programme is News with no IMDB id, so the IMDB entry is off.
		assertFalse(enabled(p, R.string.menu_imdb));
		swipeLeft(p);
		assertEquals("Similar <", indicator(p));
		// the later News on both stations
		assertEquals(6, rows(p, R.id.list, R.id.info1).size());
		((AdapterView<?>) p.findViewById(R.id.list)).performItemClick(null, 0, 0);
		// The first similar programme is the News at 30 hours.
		assertEquals(new Date(DAY + 30 * H), this.api.getProgramme(started().getIntExtra("PID", 0)).getStartTime());
	}

	@Test
	public void currentNowNextLater()
	{
		// Hours since 04:00 rounded down to an even seed hour: at 09:30 that is 5, giving 4, "Film
		// 4". It is at most 22, so now + 4 stays within the seeded 46 hours.
		final int now = (int) ((System.currentTimeMillis() - DAY) / H) / 2 * 2;
		// Group -2 together with query "Chan" limits the stations to the two Channel One ones.
		final CurrentActivity_ c = open(CurrentActivity_.class, new Intent().putExtra("query", "Chan").putExtra("GROUP", StationGroup.fromId(-2)));

		assertEquals(Arrays.asList("Channel One", "Channel One HD"), rows(c, R.id.list, R.id.info2));
		assertEquals(Arrays.asList(title(now), title(now)), titles(c));
		menu(c, R.string.menu_coming);
		assertEquals("Next <>", indicator(c));
		assertEquals(title(now + 2), titles(c).get(0));
		swipeLeft(c);
		assertEquals("Later <", indicator(c));
		assertEquals(title(now + 4), titles(c).get(0));
	}

	/** Station-name suggestions as "name id", asked as the searchable config says (once the service binds, if bound); null without a cursor. */
	List<String> suggest(final String query, final boolean bound)
	{
		// Registers SearchContent under its authority; when bound, idling first lets the service
		// binding complete before the query.
		Robolectric.setupContentProvider(SearchContent.class, SearchContent.AUTHORITY);
		if (bound) {
			settle();
		}
		// The query goes in the search_suggest_query path and again as the argument of the " ?"
		// selection.
		final Cursor c = this.app.getContentResolver().query(Uri.parse("content://" + SearchContent.AUTHORITY + "/search_suggest_query/" + query), null, " ?", new String[] { query }, null);
		final List<String> out = new ArrayList<>();

		// A null cursor is returned as null, not as an empty list, so tests can tell the two
		// apart.
		if (c == null) {
			return null;
		}
		while (c.moveToNext()) {
			out.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)) + " " + c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
		}
		c.close();
		return out;
	}

	@Test
	public void searchFindsStationsAndSuggestionOpensListing() throws ClassNotFoundException
	{
		// A search intent sent to Find_ leads on to StationsActivity_ with a "Search" header.
		Activity a = follow(open(Find_.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Chan")));

		assertEquals(StationsActivity_.class, a.getClass());
		assertEquals("Search", text(a.findViewById(R.id.head), R.id.info1));
		assertEquals(Arrays.asList("Channel One", "Channel One HD"), rows(a, R.id.grid, R.id.info1));

		// Suggestions give name and station id; the lower-case "chan" still matches both Channel
		// One stations.
		assertEquals(Arrays.asList("Channel One 1", "Channel One HD 7"), suggest("chan", true));
		// A VIEW_STATION intent for content URI "7" leads on to station 7's listing.
		a = follow(open(Find_.class, new Intent(IntentAction.VIEW_STATION.actionName, Uri.withAppendedPath(SearchContent.CONTENT_URI, "7"))));
		assertEquals(ListingActivity_.class, a.getClass());
		assertEquals("Channel One HD", text(a.findViewById(R.id.station), R.id.info1));
	}

	@Test
	public void emptySearchClosesResultsAndSuggestsNothing()
	{
		// With no station matching "Zz" the results screen finishes at once.
		assertTrue(open(StationsActivity_.class, new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Zz")).isFinishing());

		assertEquals(Arrays.asList(), suggest("zz", true));
		// An empty query gets no cursor at all, unlike "zz", which gets an empty one.
		assertNull(suggest("", true));
		// nor while the service has not bound yet
		assertNull(suggest("chan", false));
	}

	/** Without a slide remove mode a footer is added as in any list. */
	@Test
	public void touchListAddsFooter()
	{
		// Built with null attributes, so no slide remove mode is set.
		final TouchListView list = new TouchListView(this.app, null);

		list.addFooterView(new View(this.app));
		assertEquals(1, list.getFooterViewsCount());
	}

	static StationCodeDialog enterCode(final String code)
	{
		// Types the code into the latest StationCodeDialog, presses OK and idles so the result is
		// applied.
		final StationCodeDialog d = (StationCodeDialog) ShadowDialog.getLatestDialog();

		((EditText) d.findViewById(R.id.code)).setText(code);
		d.findViewById(R.id.ok).performClick();
		settle();
		return d;
	}

	@Test
	public void favouritesToggleWithCodeAndClean()
	{
		final FavouritesSet_ f = open(FavouritesSet_.class, new Intent());
		final AdapterView<?> grid = (AdapterView<?>) f.findViewById(R.id.grid);

		assertEquals("Channel One", rows(f, R.id.grid, R.id.info1).get(1));
		// Grid position 1 is Channel One; the click opens the code dialog, and code 5 closes it,
		// is stored and shows the favourite icon.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertFalse(enterCode("5").isShowing());
		assertEquals("5", this.api.getStation(1).getCode());
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.favIcon).getVisibility());
		// The second click removes the favourite; the third adds it again so that clean has
		// something to clear.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertFalse(this.api.getStation(1).isFavourite());
		grid.performItemClick(grid.getChildAt(1), 1, 0);

		menu(f, R.string.menu_clean);
		// Cleaning leaves no favourites and removes station 1's code as well.
		assertEquals(0, this.api.getDatabaseInfo().favouriteCount);
		assertNull(this.api.getStation(1).getCode());
	}

	@Test
	public void duplicateCodeIsRefusedNamingTheStation()
	{
		final Station one = this.api.getStation(1);

		// Code 5 is given to station 1 directly and stored through the service before the screen
		// opens.
		one.setCode("5");
		this.api.refreshStation(one);
		final FavouritesSet_ f = open(FavouritesSet_.class, new Intent());

		((AdapterView<?>) f.findViewById(R.id.grid)).getChildAt(2).performLongClick();
		final StationCodeDialog d = enterCode("5");

		// The refused code keeps the dialog open with a warning naming the station that holds it,
		// and station 7 gets no code.
		assertTrue(d.isShowing());
		assertEquals("Code 5 is already used by Channel One.", text(d.findViewById(R.id.warn), R.id.text));
		assertNull(this.api.getStation(7).getCode());
	}
}
