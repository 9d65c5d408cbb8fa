/*
 * Tests DatabaseStationStore on a database that Populate fills from the gzipped stations resource
 * when the database is created. The tests cover station import, favourites, programme chaining,
 * queries by time and group, cleanup, update states and unique codes. Each test opens the store in
 * open and releases it in release. The tests expect setProgrammes to order programmes by start,
 * fill each end time from the next start and link each prevId to the previous row, and they read
 * these back through findProgrammes.
 */
package elrevo.android.stations.model;

import static org.junit.Assert.*;

import android.content.Context;

import elrevo.android.data.Storage;
import elrevo.android.data.StorageCallback;
import elrevo.android.stations.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.persistence.PersistenceException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseStationStoreTest {

	/**
	 * Milliseconds in one hour: 60 × 60 × 1000.
	 */
	static final long H = 3600_000L;

	/** Imports R.raw.stations on create, as service/StationsDbCallback.populate does. */
	static final class Populate implements StorageCallback {
		final Context context;
		int lines;

		Populate(final Context context) {
			this.context = context;
		}

		@Override
		public void onCreate(final Storage storage) {
			try (InputStreamReader rd = new InputStreamReader(new GZIPInputStream(
					context.getResources().openRawResource(R.raw.stations)), "UTF-8")) {
				// Each line gives id, groupId, name, lastUpdate and icon separated by '|', mapped
				// to those Station fields in this order.
				storage.importCsv(Station.class, rd, '|', "id", "groupId", "name", "lastUpdate", "icon");
			} catch (final IOException e) {
				// Wrapping the read failure in PersistenceException lets it leave onCreate, which
				// declares no checked exceptions.
				throw new PersistenceException(e);
			}
		}

		@Override
		public void onUpgrade(final Storage storage, final int from, final int to) {
		}

		@Override
		public void onOpen(final Storage storage) {
		}

		@Override
		public void onProgress(final int progress, final String[] columns) {
			// Counted only when columns is non-null; importsStationsAndChainsProgrammes expects
			// one such call per imported line, 12 in all.
			if (columns != null) {
				lines++;
			}
		}
	}

	DatabaseStationStore store;
	Populate callback;

	@Before
	public void open() {
		callback = new Populate(RuntimeEnvironment.getApplication());
		// Creating the store runs Populate.onCreate, so the stations are in place before each
		// test.
		store = new DatabaseStationStore("stations.db", RuntimeEnvironment.getApplication(), callback);
	}

	@After
	public void release() {
		store.release();
	}

	static Programme programme(final Station s, final long start, final String title) {
		final Programme p = new Programme(s);
		p.setStartTime(new Date(start));
		p.setTitle(title);
		return p;
	}

	/** Sets programmes 0h, 1h, 2h from the start of the current hour. */
	List<Programme> setThree(final Station s, final long base) {
		// The programmes are given out of order (C, A, B); the tests expect them back sorted by
		// start, with A first.
		store.setProgrammes(s, Arrays.asList(programme(s, base + 2 * H, "C"),
				programme(s, base, "A"), programme(s, base + H, "B")));
		return store.findProgrammes(s, null, null);
	}

	@Test
	public void importsStationsAndChainsProgrammes() {
		assertEquals(12, callback.lines);
		assertEquals(12, store.getInfo().stationCount);
		final List<Station> news = store.findStationsByGroup(9);
		assertEquals(1, news.size());
		final Station s = news.get(0);
		assertEquals("News 24", s.getName());
		// A lastUpdate of 0, as read from the file, marks a station that was never updated.
		assertEquals(0, s.getLastUpdate().getTime());
		assertTrue(s.getIcon().length > 8 && s.getIcon()[1] == 'P');

		// Truncates to the start of the hour: for 10:37:12 the division drops the 37:12 and the
		// product gives 10:00:00.
		final long base = System.currentTimeMillis() / H * H;
		final List<Programme> read = setThree(s, base);
		assertEquals(3, read.size());
		assertEquals("A", read.get(0).getTitle());
		// Each end time equals the next programme's start, and the last programme has none.
		assertEquals(read.get(1).getStartTime(), read.get(0).getEndTime());
		assertEquals(read.get(2).getStartTime(), read.get(1).getEndTime());
		assertNull(read.get(2).getEndTime());
		assertNull(read.get(0).getPrevId());
		assertEquals(read.get(0).getId(), read.get(1).getPrevId());
		assertEquals(read.get(1).getId(), read.get(2).getPrevId());
		// the station was saved again (updated, not inserted twice)
		final Station again = store.findById(Station.class, s.getId());
		// The station's latest start moved to C's start, base + 2 h.
		assertEquals(base + 2 * H, again.getLatestStart().getTime());
		// Group 0 lists every station, 12 here, so saving the station again added no copy.
		assertEquals(12, store.findStationsByGroup(0).size());
	}

	@Test
	public void favouritesAddAndRemove() {
		final Station a = store.findById(Station.class, 3);
		final Station b = store.findById(Station.class, 5);
		store.addFavourite(a);
		store.addFavourite(b);
		assertEquals(2, store.getInfo().favouriteCount);
		// favouriteIndex follows the order of adding: b was added second and gets 2.
		assertEquals(Integer.valueOf(2), store.findById(Station.class, 5).getFavouriteIndex());
		// Group -1 lists the favourites.
		assertEquals(2, store.findStationsByGroup(-1).size());

		store.removeFavourite(a);
		final List<Station> favs = store.findStationsByGroup(-1);
		assertEquals(1, favs.size());
		assertEquals(b.getId(), favs.get(0).getId());
		// Removing a favourite leaves the station itself stored.
		assertNotNull(store.findById(Station.class, 3));
	}

	@Test
	public void programmesOnAirAndSuccessors() {
		final long base = System.currentTimeMillis() / H * H;
		final Station one = store.findById(Station.class, 1);
		final Station seven = store.findById(Station.class, 7);
		final List<Programme> p1 = setThree(one, base);
		// Station 7 gets the same schedule one hour earlier, with programmes at base - 1 h, base
		// and base + 1 h.
		setThree(seven, base - H);

		// At half past the hour, station 1 shows A and station 7 shows its B, both running from
		// base to base + 1 h, hence 2 for group 0; group 12 gives only station 7's B.
		final Date at = new Date(base + H / 2);
		final List<Programme> all = store.findProgrammesAt(at, 0, null);
		assertEquals(2, all.size());
		final List<Programme> g12 = store.findProgrammesAt(at, 12, null);
		assertEquals(1, g12.size());
		assertEquals("B", g12.get(0).getTitle());
		final List<Programme> byName = store.findProgrammesAt(at, -2, "Channel One");
		assertEquals(2, byName.size());
		// the last programme stays on air with no end
		assertEquals("C", store.findProgrammesAt(new Date(base + 30 * H), 1, null).get(0).getTitle());

		// The successors of A and B are B and C of the same station; their list order is not
		// fixed, so the titles are sorted before comparing.
		final List<Programme> next = store.nextProgrammes(p1.subList(0, 2));
		assertEquals(2, next.size());
		final List<String> titles = new ArrayList<>();
		for (final Programme p : next) {
			titles.add(p.getTitle());
			assertEquals(one.getId(), p.getStation().getId());
		}
		Collections.sort(titles);
		assertEquals(Arrays.asList("B", "C"), titles);
		assertTrue(store.nextProgrammes(Collections.<Programme>emptyList()).isEmpty());
	}

	@Test
	public void cleanupRemovesProgrammesOlderThanDays() {
		final Station s = store.findById(Station.class, 2);
		final long now = System.currentTimeMillis() / H * H;
		// With cleanup(2), the programme five days old goes, while today's and the one starting 1
		// h + 999 ms from now stay.
		store.setProgrammes(s, Arrays.asList(programme(s, now - 5 * 24 * H, "old"),
				programme(s, now, "today"), programme(s, now + H + 999, "odd")));
		store.cleanup(2);
		final List<Programme> left = store.findProgrammes(s, null, null);
		assertEquals(2, left.size());
		assertEquals("today", left.get(0).getTitle());
		assertEquals("odd", left.get(1).getTitle());
	}

	@Test
	public void programmeAddedBetweenTwoBecomesTheLatersPredecessor() {
		final Station s = store.findById(Station.class, 6);
		final long base = System.currentTimeMillis() / H * H;
		setThree(s, base);
		// X at base + 1.5 h falls between B (base + 1 h) and C (base + 2 h), so it reads third and
		// C's prevId now points at X.
		store.setProgrammes(s, Collections.singletonList(programme(s, base + 3 * H / 2, "X")));
		final List<Programme> read = store.findProgrammes(s, null, null);
		assertEquals("X", read.get(2).getTitle());
		assertEquals(read.get(2).getId(), read.get(3).getPrevId());
	}

	@Test
	public void programmesWeeksApartCompareByStart() {
		final Station s = store.findById(Station.class, 6);
		// The starts lie 30 × 24 h = 2,592,000,000 ms apart, more than Integer.MAX_VALUE
		// (2,147,483,647), so the order must hold for gaps outside the int range.
		assertTrue(programme(s, 0, "a").compareTo(programme(s, 30 * 24 * H, "b")) < 0);
	}

	@Test
	public void stationStateFollowsUpdates() {
		final Station s = store.findById(Station.class, 4);
		// Station 4 was never updated and reads EXPIRED; a station with id 99, which is not in the
		// store, reads FLOATING.
		assertEquals(UpdateStatus.EXPIRED, store.getStationState(s));
		assertEquals(UpdateStatus.FLOATING, store.getStationState(new Station(99, 1, "x", new byte[1])));

		s.setLastUpdate(new Date());
		store.saveStation(s);
		// Updated now but with no programmes yet, the station reads PROGRAMMES; once programmes
		// are set it becomes UPTODATE.
		assertEquals(UpdateStatus.PROGRAMMES, store.getStationState(s));

		setThree(s, System.currentTimeMillis() / H * H);
		assertEquals(UpdateStatus.UPTODATE, store.getStationState(store.findById(Station.class, 4)));
	}

	@Test
	public void duplicateCodeIsRejected() {
		final Station a = store.findById(Station.class, 1);
		a.setCode("11");
		store.saveStation(a);
		assertEquals(a.getId(), store.findStationByCode("11").getId());

		final Station b = store.findById(Station.class, 2);
		b.setCode("11");
		try {
			// A code may belong to only one station, so giving b the code already saved for a must
			// fail.
			store.saveStation(b);
			fail("duplicate code saved");
		} catch (final PersistenceException expected) {
		}
		// Re-read from the store, b has no code, so the rejected save left nothing behind.
		assertNull(store.findById(Station.class, 2).getCode());
	}
}
