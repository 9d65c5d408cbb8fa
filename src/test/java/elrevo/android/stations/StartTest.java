/*
 * Checks the first and later starts of the app through Start.launch, with an onScreen that does
 * nothing. The tests check which screens appear and in what order, how many stations get installed
 * and how many groups show. stop destroys the service that each launch creates, so every test must
 * call launch.
 */
package elrevo.android.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import elrevo.android.stations.ui.AppUtils;
import elrevo.android.stations.ui.GroupsActivity_;
import elrevo.android.stations.ui.LocaleSet_;
import elrevo.android.stations.ui.Main_;
import elrevo.android.stations.ui.AppPreference;
import elrevo.android.stations.ui.StationGroup;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@After
	public void stop()
	{
		Start.stop();
	}

	private static List<Class<?>> classes(final List<Activity> screens)
	{
		// The classes in start order, compared against the expected screen sequence.
		return screens.stream().map(Object::getClass).collect(Collectors.toList());
	}

	private static int groups(final List<Activity> screens)
	{
		// The last screen is the groups list, and its adapter count is the number of groups shown.
		return ((ListView) screens.get(screens.size() - 1).findViewById(R.id.list)).getAdapter().getCount();
	}

	@Test
	public void firstRunPicksLanguageInstallsStationsAndShowsGroups() throws IOException
	{
		final List<Activity> screens = Start.launch(s -> {});
		// The gzipped raw stations file holds one line per station, so this is the number the
		// first run must install into group 0.
		final int bundled = IOUtils.readLines(new InputStreamReader(new GZIPInputStream(
				RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.stations)), StandardCharsets.UTF_8)).size();

		// Main_ shows twice: once before the language is picked and again after LocaleSet_.
		assertEquals(Arrays.asList(Main_.class, LocaleSet_.class, Main_.class, GroupsActivity_.class), classes(screens));
		assertEquals(bundled, Start.service.getStations(StationGroup.fromId(0)).size());
		// every group but search and favourites (there are none yet)
		assertEquals(13, groups(screens));
	}

	/** Starts with the settings a first run leaves: the language and the installed version. */
	private static List<Activity> secondStart()
	{
		// With both settings stored, Main_ starts the groups screen directly, without LocaleSet_.
		AppPreference.locale.set(RuntimeEnvironment.getApplication(), AppPreference.locale.getDefault());
		AppPreference.version.set(RuntimeEnvironment.getApplication(), AppUtils.getVersionCode(RuntimeEnvironment.getApplication()));

		return Start.launch(s -> {});
	}

	@Test
	public void secondStartGoesStraightToGroups()
	{
		final List<Activity> screens = secondStart();

		assertEquals(Arrays.asList(Main_.class, GroupsActivity_.class), classes(screens));
		assertEquals(13, groups(screens));
	}

	@Test
	public void backClosesTheScreenThroughTheInterstitial()
	{
		final List<Activity> screens = secondStart();
		final Activity groups = screens.get(screens.size() - 1);

		groups.onBackPressed();
		// Back-press work posted to the main looper runs here, before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(groups.isFinishing());
	}
}
