/*
 * Robolectric tests of the data layer against real SQLite files. Before each test a storage is
 * opened with three stations, ids 1 and 2 in group 1 and id 3 in group 2, and it is released
 * afterwards. Several tests build their own MetaRegistry and StorageImpl so that only the entity
 * under test is known.
 */
package elrevo.android.data;

import static org.junit.Assert.*;

import android.database.Cursor;

import elrevo.android.data.QueryBuilder.Comparison;
import elrevo.android.data.QueryBuilder.ValueSet;
import elrevo.android.stations.model.Programme;
import elrevo.android.stations.model.Station;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.PersistenceException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QueryTest {

	/** A composite key; column names sort unlike the field names. */
	@Entity
	static class Pair {
		@Id @Column(name = "Y") Integer a;
		@Id @Column(name = "X") Integer b;
		@Column(name = "ACTIVE", nullable = false) boolean active;
		@Column(name = "C", nullable = false) char c;
	}

	/** A primitive column without @Column(nullable = false): its table cannot be built. */
	@Entity
	static class Broken {
		@Id Integer id;
		int n;
	}

	Storage storage;

	@Before
	public void open() {
		StorageFactory.register(Programme.class);
		StorageFactory.register(Station.class);
		storage = StorageFactory.open("query.db", RuntimeEnvironment.getApplication(), null, 1);
		for (final Station s : Arrays.asList(new Station(1, 1, "One", new byte[1]),
				new Station(2, 1, "Two", new byte[1]), new Station(3, 2, "Three", new byte[1]))) {
			storage.save(s);
		}
	}

	@After
	public void release() {
		storage.release();
	}

	@Test
	public void importCsvOpensAFreshStorage() throws IOException {
		final Storage fresh = StorageFactory.open("csv.db", RuntimeEnvironment.getApplication(), null, 1);
		// The five values map in order to the five named fields, so 7 is the id looked up below.
		fresh.importCsv(Station.class, new StringReader("7|3|Seven|0|AA==\n"), '|', "id", "groupId", "name", "lastUpdate", "icon");
		assertEquals("Seven", fresh.find(Station.class, 7).getName());
		fresh.release();
	}

	@Test
	public void orInKeepsEarlierTerms() {
		final QueryBuilder<Station> q = storage.select(Station.class);
		q.where("groupId", Comparison.EQ, 2);
		// The IN list holds station 1. Under OR the earlier group-2 term must survive, giving
		// stations 3 and 1, which read One, Three when ordered by id.
		q.orIn("id", new ValueSet("id", Collections.singleton(storage.find(Station.class, 1))));
		q.orderBy("id");
		final List<String> names = new ArrayList<>();
		for (final Station s : storage.fetchAll(q)) {
			names.add(s.getName());
		}
		assertEquals(Arrays.asList("One", "Three"), names);
	}

	@Test
	public void aggregateBindsRestartedAndJoinedClauses() {
		final QueryBuilder<Station> q = storage.select(Station.class);
		q.where("groupId", Comparison.EQ, 2);
		// restart replaces the group-2 condition with group 1, so COUNT sees stations 1 and 2.
		q.restart("groupId", Comparison.EQ, 1);
		assertEquals(2, storage.aggregate(AggregateFunction.COUNT, "*", q));

		final QueryBuilder<Station> upto = storage.where(Station.class, "id", Comparison.LE, 2);
		// ANDing id <= 2 keeps both group-1 stations, so the count stays 2 only if the joined
		// clause's value is bound as well.
		q.and(upto);
		assertEquals(2, storage.aggregate(AggregateFunction.COUNT, "*", q));
	}

	@Test
	public void resultCursorReadsLikeACursor() {
		// Casting the fetchAll result to Cursor exercises its cursor interface, with columns
		// looked up by field name.
		final Cursor c = (Cursor) storage.fetchAll(storage.select(Station.class).orderBy("id"));
		final List<String> names = new ArrayList<>();
		while (c.moveToNext()) {
			names.add(c.getString(c.getColumnIndex("name")));
		}
		assertEquals(Arrays.asList("One", "Two", "Three"), names);
		c.deactivate();
		c.close();
		assertTrue(c.isClosed());
	}

	@Test
	public void partialCompositeKeyIsANewRow() {
		final MetaRegistry registry = new MetaRegistry();
		new EntityMeta<>(registry, Pair.class);
		final ValuedUpdate half = new ValuedUpdate(SqliteStorage.dialect, registry.tableOf(Pair.class), new String[] {"b"}, new String[] {"1"});
		// Only field b, column X, of the two-part key is given, so exists must answer false and
		// treat the row as new.
		assertFalse(half.exists(null));
	}

	@Test
	public void clauseAndCursorFollowTheFields() {
		final MetaRegistry registry = new MetaRegistry();
		new EntityMeta<>(registry, Pair.class);
		// Built from the local registry rather than StorageFactory, so this storage knows only
		// Pair.
		final Storage pairs = new StorageImpl(new ae(), registry, "pairs.db", RuntimeEnvironment.getApplication(), null, 1);
		final Pair p = new Pair();
		p.a = 1;
		p.b = 2;
		p.active = true;
		p.c = 'x';
		pairs.save(p);
		final QueryBuilder<Pair> q = pairs.where(Pair.class, "active", Comparison.EQ, true);
		// The clauses name fields, and the cursor is read by field a, whose column is Y, so both
		// must translate field names to column names.
		q.where("c", Comparison.EQ, 'x');
		final Cursor c = (Cursor) pairs.fetchAll(q);
		assertTrue(c.moveToFirst());
		assertEquals(1, c.getInt(c.getColumnIndex("a")));
		pairs.release();
	}

	@Test
	public void brokenTableStopsOpen() {
		final MetaRegistry registry = new MetaRegistry();
		new EntityMeta<>(registry, Broken.class);
		final Storage broken = new StorageImpl(new ae(), registry, "broken.db", RuntimeEnvironment.getApplication(), null, 1);
		try {
			// The empty statement only triggers the open: the test passes on a
			// PersistenceException and fails if execute returns.
			broken.execute("");
			fail("opened without the Broken table");
		} catch (final PersistenceException expected) {
		} finally {
			// In finally, so release runs whether or not the open threw.
			broken.release();
		}
	}
}
