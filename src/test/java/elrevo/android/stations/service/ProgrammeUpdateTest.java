/*
 * Checks StationsController's download path against a ProgrammeServer that serves the
 * programmes.txt listing on a free loopback port. Each test gets a new controller. start() gives
 * the active network the internet capability and puts the server's base URL in the
 * StationsController.SERVER system property; stop() clears the property, releases the controller
 * and stops the server. The update() helper records every progress callback, so a test can compare
 * the whole sequence at once. The tests cover a foreground update, a status that blocks it, a
 * background pass, and failed downloads that must leave the stored listing as it was.
 */
package elrevo.android.stations.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import elrevo.android.stations.R;
import elrevo.android.stations.model.Programme;
import elrevo.android.stations.model.Station;
import elrevo.android.stations.server.ProgrammeServer;
import elrevo.android.stations.ui.AppPreference;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** Downloads from the server stand-in on 127.0.0.1, and the rules that hold them back. */
@RunWith(RobolectricTestRunner.class)
public class ProgrammeUpdateTest
{
	private final Context context = RuntimeEnvironment.getApplication();
	private final StationsController controller = new StationsController(this.context);
	/**
	 * One entry per progress callback from update(): text, progress and station id, with 0 when no
	 * station is given.
	 */
	private final List<List<Object>> results = new ArrayList<>();
	private ProgrammeServer server;
	private String base;

	@Before
	public void start() throws IOException
	{
		final ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkCapabilities net = ShadowNetworkCapabilities.newInstance();

		// Without the internet capability on the active network the controller would not see a
		// connection to download over.
		shadowOf(net).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), net);

		// Port 0 lets the system pick a free port; getPort() then reports the one actually bound.
		this.server = ProgrammeServer.start("127.0.0.1", 0, "stubs/elrevo/android/stations/server/programmes.txt");
		this.base = "http://127.0.0.1:" + this.server.getPort() + "/";
		// The trailing slash lets paths such as "stations/2" be appended directly to the base.
		System.setProperty(StationsController.SERVER, this.base);
	}

	@After
	public void stop()
	{
		System.clearProperty(StationsController.SERVER);
		this.controller.release();
		this.server.stop();
	}

	private void update()
	{
		// The station arrives as an Object and is cast to read its id; a null station is stored as
		// 0 so the entry can be compared with Arrays.asList.
		this.controller.update((text, progress, station) -> this.results.add(Arrays.asList(text, progress, station == null ? 0 : ((Station) station).getId())));
	}

	private List<String> titles(final Station station)
	{
		return this.controller.getProgrammes(station).stream().map(Programme::getTitle).collect(Collectors.toList());
	}

	@Test
	public void updateFetchesTheFavouritesIntoTheirListings()
	{
		final Station movies = this.controller.getStation(3);

		this.controller.addStation(movies);
		update();

		// A first callback (0, -1, 0) before any station, then update_done with progress 1 for
		// station 3, the only favourite.
		assertEquals(Arrays.asList(Arrays.asList(0, -1, 0), Arrays.asList(R.string.update_done, 1, 3)), this.results);
		// 5 a day, yesterday to the day after tomorrow, chained and in order
		final List<Programme> listing = this.controller.getProgrammes(movies);
		assertEquals(20, listing.size());
		assertEquals("Nosferatu", listing.get(2).getTitle());
		assertEquals("0013442", listing.get(2).getImdb());
		// Each programme ends when the next one starts, so the last of the 20 has no end time.
		assertEquals(listing.get(3).getStartTime(), listing.get(2).getEndTime());
		assertNull(listing.get(19).getEndTime());
		assertEquals(1, this.controller.getLatestVersion());
	}

	@Test
	public void statusOtherThanOkFetchesNothing()
	{
		// Charge-only while no charger is connected gives a status other than OK, so neither the
		// foreground update nor the background intent downloads anything.
		AppPreference.charge_only.set(this.context, true);
		update();
		this.controller.handleIntent(null);

		assertEquals(Arrays.asList(Arrays.asList(-1, -12, 0)), this.results);
		assertTrue(titles(this.controller.getStation(1)).isEmpty());
		assertEquals(0, this.controller.getLatestVersion());
	}

	@Test
	public void backgroundPassFetchesStaleFavouritesOnly() throws Exception
	{
		this.controller.addStation(this.controller.getStation(2));
		// With a null intent the controller runs its background pass; only favourite station 2 is
		// fetched, 5 a day over 4 days.
		this.controller.handleIntent(null);
		assertEquals(5 * 4, titles(this.controller.getStation(2)).size());
		assertTrue(titles(this.controller.getStation(1)).isEmpty());

		// up to date now: not fetched again (this server would answer 404)
		System.setProperty(StationsController.SERVER, this.base + "none/");
		// The second server base has nothing under "none/", so update_current proves no request
		// was needed.
		assertEquals(R.string.update_current, this.controller.updateStation(this.controller.getStation(2)));
	}

	@Test
	public void notFoundOrDroppedConnectionKeepsTheStoredProgrammes() throws Exception
	{
		final Station news = this.controller.getStation(2);
		// The full body is read beforehand so the half-response server below can announce its real
		// length.
		final byte[] body = IOUtils.toByteArray(new URL(this.base + "stations/2"));

		assertEquals(R.string.update_done, this.controller.updateStation(news));
		final List<String> stored = titles(news);

		// Setting the last update back to the epoch makes the station stale again, so
		// updateStation really requests it instead of answering update_current.
		news.setLastUpdate(new Date(0));
		System.setProperty(StationsController.SERVER, this.base + "none/");
		assertEquals(R.string.update_failed, this.controller.updateStation(news));

		// The thread answers one connection with a Content-Length for the whole body, writes only
		// half, then closes, so reading the response ends early and updateStation throws
		// IOException.
		try (ServerSocket half = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try (Socket s = half.accept(); OutputStream out = s.getOutputStream()) {
					out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes());
					out.write(body, 0, body.length / 2);
				} catch (final IOException ignored) {
				}
			}).start();
			System.setProperty(StationsController.SERVER, "http://127.0.0.1:" + half.getLocalPort() + "/");
			assertThrows(IOException.class, () -> this.controller.updateStation(news));
		}
		// Neither the 404 nor the cut-off body replaced what the first successful update stored.
		assertEquals(stored, titles(news));
	}
}
