/*
 * Stores stations and their programmes in a Storage opened at schema version 6, and answers the
 * repository's lookups with entities whose links are filled in. Query results pass through
 * attachProgrammes, attachStation or attachProgrammeList, so programmes point at their station and
 * stations hold a programme list. A StationStats snapshot, rebuilt by refreshInfo after station
 * writes, drives favourite numbering and the update schedule in nextUpdateTime. setProgrammes
 * merges stored and incoming programmes by start time and re-chains end times and predecessor ids
 * in one transaction.
 */
package elrevo.android.stations.model;

import elrevo.android.data.AggregateFunction;
import elrevo.android.data.QueryBuilder;
import elrevo.android.data.QueryBuilder.Comparison;
import elrevo.android.data.QueryBuilder.ValueSet;
import elrevo.android.data.Storage;
import elrevo.android.data.StorageCallback;
import elrevo.android.data.StorageFactory;
import elrevo.logging.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class DatabaseStationStore implements StationRepository {

	static {
		// Runs once at class load, so both entity types are registered before any constructor
		// opens storage.
		StorageFactory.register(Programme.class);
		StorageFactory.register(Station.class);
	}

	private static final Logger log = Logger.get();

	/**
	 * Refresh period in hours, shared by all instances, from the system property
	 * stations.expiration with a default of 12. A value of zero or less makes nextUpdateTime
	 * return the current time.
	 */
	static int expiration = Integer.getInteger("stations.expiration", 12);

	public static int getExpiration() {
		return expiration;
	}

	public static void setExpiration(final int hours) {
		expiration = hours;
	}

	/**
	 * Puts null before any non-null value, and two nulls compare equal, e.g. (null, someDate)
	 * gives -1.
	 */
	private static <T extends Comparable<T>> int compareNullable(final T o1, final T o2) {
		return o1 == null
			? o2 == null ? 0 : -1
			: o2 == null ? 1 : o1.compareTo(o2);
	}

	private final Storage    database;
	/**
	 * Replaced whole, never changed in place, by refreshInfo and addFavourite.
	 */
	private StationStats     info;

	public DatabaseStationStore(final String name, final Object context, final StorageCallback callback) {
		this.database = StorageFactory.open(name, context, callback, 6);

		// Needed at once, because addFavourite and nextUpdateTime read info.
		refreshInfo();
	}

	@Override
	public void addFavourite(final Station station) {
		// A new snapshot with one more favourite gives the station the next index, e.g. count 3
		// gives index 4; saveStation then rebuilds info from the stored maximum.
		this.info = new StationStats(this.info.groupCount, this.info.minId, this.info.stationCount, this.info.favouriteCount + 1);
		station.setFavouriteIndex(this.info.favouriteCount);
		saveStation(station);
	}

	@Override
	public void clearAlarms() {
		// All alarm resets are written in one transaction.
		this.database.beginTransaction();
		for(final Programme p: getAlarms()) {
			p.setAlarmTime(null);
			this.database.save(p);
		}
		this.database.endTransaction();
	}

	@Override
	public void cleanup(final int days) {
		// With days zero, negative or Integer.MAX_VALUE the cutoff is the epoch, so only
		// programmes starting before it are deleted.
		final Date exp = cutoffDate(days);
		final String sql = String.format("DELETE FROM PROGRAMMES WHERE (START_TIME < %d)", exp.getTime());
		final long started = System.currentTimeMillis();
		try {
			this.database.beginTransaction();
			this.database.execute(sql);
			this.database.endTransaction();
		} finally {
			log.info("Cleared expired items in %d ms", System.currentTimeMillis() - started);
		}
	}

	@Override
	public void clearFavourites() {
		this.database.beginTransaction();
		final QueryBuilder<Station> clause = this.database.select(Station.class);

		// Matches stations that are favourites or carry a code; both fields are cleared on each.
		clause.restart("favouriteIndex", Comparison.NE, null);
		clause.or("code", Comparison.NE, null);

		for(final Station s: this.database.fetchAll(clause)) {
			s.setCode(null);
			s.setFavouriteIndex(null);
			this.database.save(s);
		}
		// Runs before the transaction ends, so the favourite count drops to the new stored
		// maximum.
		refreshInfo();
		this.database.endTransaction();
	}

	@Override
	@SuppressWarnings({"unchecked"})
	public <T extends BaseEntity> T findById(final Class<T> cls, final int id) {
		// Only Station and Programme are served; any other class yields null. Stations get a lazy
		// programme list, programmes get their station loaded.
		return cls == Station.class
				? (T)attachProgrammeList(this.database.find(Station.class, id))
				: cls == Programme.class
					? (T)attachStation(this.database.find(Programme.class, id), null)
					: null;
	}

	@Override
	public Station findStationByCode(final String code) {
		final QueryBuilder<Station> clause = this.database.select(Station.class);
		clause.restart("code", Comparison.EQ, code);
		return attachProgrammeList(this.database.fetchOne(clause));
	}

	@Override
	public List<Programme> findProgrammes(final Programme p) {
		QueryBuilder<Programme> clause = this.database.select(Programme.class);
		// Later airings of the same title, starting after both p and the present, ordered by start
		// time.
		clause.restart("title", Comparison.EQ, p.getTitle());
		clause.where("startTime", Comparison.GT, p.getStartTime());
		clause.where("startTime", Comparison.GT, new Date());
		clause.orderBy("startTime");
		return attachProgrammes(this.database.fetchAll(clause), null);
	}

	@Override
	public List<Programme> getAlarms() {
		final QueryBuilder<Programme> clause = this.database.select(Programme.class);
		clause.restart("alarmTime", Comparison.NE, null);
		return attachProgrammes(this.database.fetchAll(clause), null);
	}

	@Override
	public List<Programme> findProgrammesAt(final Date time, final int gid, final String name) {
		// A gid of -2 means a name-prefix search with no row limit; other values go to
		// findStationsByGroup.
		return gid == -2
			? findOnAirProgrammes(time, findStations(name, Integer.MAX_VALUE))
			: findOnAirProgrammes(time, findStationsByGroup(gid));
	}

	@Override
	public StationStats getInfo() {
		return this.info;
	}

	@Override
	public List<Programme> nextProgrammes(final Collection<Programme> col) {
		final List<Programme> list;
		// Empty input returns an immutable empty list without querying.
		if (col.isEmpty()) {
			list = Collections.emptyList();
		} else {
			final QueryBuilder<Programme> clause = this.database.select(Programme.class);
			// Selects programmes whose prevId is one of the given ids, that is, the successor of
			// each given programme.
			clause.orIn("prevId", new ValueSet("id", col));
			list = attachProgrammes(this.database.fetchAll(clause), null);
		}
		return list;
	}

	@Override
	public UpdateStatus getStationState(final Station s) {
		final Date lu = s.getLastUpdate();
		final UpdateStatus status;

		if (lu == null) {
			log.debug("OUTDATED: never persisted %s", s);
			status = UpdateStatus.FLOATING;
		} else {
			final long ut = nextUpdateTime(s);
			// Example: expiration 12 and last update at 08:00 give et at 20:00; if the next
			// scheduled slot ut falls after that, the station is EXPIRED.
			final long et = lu.getTime() + expiration * 3600 * 1000;

			if (et < ut) {
				log.debug("OUTDATED: %s expired at %s", s, DateUtils.formatDateTime(et));
				status = UpdateStatus.EXPIRED;
			} else if (s.getLatestStart() == null) {
				log.debug("OUTDATED: no programme for %s", s);
				status = UpdateStatus.PROGRAMMES;
			} else {
				status = UpdateStatus.UPTODATE;
			}
		}

		return status;
	}

	@Override
	public List<Programme> findProgrammes(final Station station, final Date since, final Date upto) {
		final QueryBuilder<Programme> clause = programmeQuery(station);

		// upto only applies together with since; the lower bound is inclusive, the upper
		// exclusive.
		if (since != null) {
			clause.where("startTime", Comparison.GE, since);
			if (upto != null) {
				clause.where("startTime", Comparison.LT, upto);
			}
		}

		clause.orderBy("startTime");

		return attachProgrammes(this.database.fetchAll(clause), station);
	}

	@Override
	public List<Station> findStationsByGroup(final int gid) {
		final QueryBuilder<Station> c = this.database.select(Station.class);
		// -1 selects favourites ordered by code; any other group id filters by group and falls
		// through to name order; 0 lists all stations by name.
		switch(gid) {
		case -1:
			c.restart("favouriteIndex", Comparison.NE, null);
			c.orderBy("code");
			break;
		default:
			c.restart("groupId", Comparison.EQ, gid);
			// falls through
		case 0:
			c.orderBy("name");
			break;
		}

		return prepareStations(this.database.fetchAll(c));
	}

	@Override
	public void setProgrammes(final Station station, final Collection<Programme> add) {
		final QueryBuilder<Programme> sel = programmeQuery(station);
		// The set is keyed by start time alone, so programmes with equal starts collapse; stored
		// rows are added first and win over incoming ones with the same start. Every start time
		// must be non-null.
		final Set<Programme> set = new TreeSet<Programme>(new Comparator<Programme>() {

			@Override
			public int compare(final Programme o1, final Programme o2) {
				return o1.getStartTime().before(o2.getStartTime()) ? -1
					: o1.getStartTime().after(o2.getStartTime()) ? 1 : 0;
			}
		});

		final List<Programme> stored = this.database.fetchAll(sel);

		set.addAll(stored);
		set.addAll(add);

		final List<Programme> all = new ArrayList<Programme>(set);
		final int count = all.size();

		this.database.beginTransaction();
		boolean relinked = false;
		// Each programme ends where the next one starts; the last one is left open with a null end
		// time.
		for(int k = 0; k < count; k += 1) {
			final Programme p = all.get(k);
			final Programme n = k < count - 1 ? all.get(k + 1) : null;
			final Date oldTime = p.getEndTime();

			if (n != null) {
				p.setEndTime(n.getStartTime());
			} else {
				p.setEndTime(null);
			}

			// Only new rows (incoming ones carry the server's id) and rows whose end time or
			// predecessor changed are written.
			if (relinked || !stored.contains(p) || compareNullable(oldTime, p.getEndTime()) != 0) {
				this.database.save(p);
			}

			if (n != null) {
				// Checked before prevId is overwritten, so a successor whose predecessor changed
				// is saved on the next pass even if its end time is unchanged.
				relinked = !p.getId().equals(n.getPrevId());
				n.setPrevId(p.getId());
			}
		}

		attachProgrammes(all, station);

		// The new timestamp makes getStationState see the station as fresh; saveStation also
		// recomputes latestStart and info inside the same transaction.
		station.setLastUpdate(new Date());
		saveStation(station);
		this.database.endTransaction();
	}

	@Override
	public Programme saveProgramme(final Programme p) {
		return attachStation(this.database.save(p), null);
	}

	@Override
	public Station saveStation(final Station s) {
		final QueryBuilder<Programme> clause = programmeQuery(s);
		// A non-positive maximum leaves latestStart as it was.
		final long latest = this.database.aggregate(AggregateFunction.MAX, "startTime", clause);

		if (latest > 0) {
			s.setLatestStart(new Date(latest));
		}
		this.database.save(s);

		refreshInfo();

		return attachProgrammeList(s);
	}

	@Override
	public void save(final BaseEntity entity) {
		// Reloads the entity from storage; a station's programme list is dropped so a fresh lazy
		// list is attached.
		this.database.refresh(entity);

		if (entity instanceof Station) {
			final Station s = (Station)entity;

			s.programmes = null;

			prepareStations(Collections.singletonList(s));
		}
	}

	@Override
	public void upgrade(final StorageCallback callback) {
		// Replays the upgrade callback with version 6 as both old and new version.
		callback.onUpgrade(this.database, 6, 6);
	}

	@Override
	public void release() {
		this.database.release();
	}

	@Override
	public void removeFavourite(final Station station) {
		station.setFavouriteIndex(null);
		saveStation(station);
	}

	@Override
	public List<Station> findStations(final String name, final int max) {
		// Prefix match through LIKE, so % or _ in name act as wildcards; at most max rows from the
		// first.
		final QueryBuilder<Station> clause = this.database.where(Station.class, "name", Comparison.LIKE, name + "%");
		clause.orderBy("name");

		return prepareStations(this.database.list(clause, 0, max));
	}

	/**
	 * Example: expiration 12, minId 100 and stationCount 48 give a slice of 43200/48 = 900 s;
	 * station 105 gets index 5 and an offset of 4500 s, so it is due 75 minutes into the current
	 * 12-hour block counted from the epoch, or in the next block if that time has passed. Needs a
	 * stationCount above zero, as it is a divisor.
	 */
	public long nextUpdateTime(final Station s) {
		final long now = System.currentTimeMillis();
		long l;

		if (expiration > 0 && s.getLastUpdate() != null) {
			// spread the station updates evenly over the expiration period
			final long nowH = now / (3600 * 1000) / expiration * expiration;
			final int index = (s.getId() - this.info.minId) % this.info.stationCount;
			final int slice = expiration * 3600 / this.info.stationCount;
			final int secOfs = index * slice;

			l = (nowH * 3600 + secOfs) * 1000;

			log.debug("UPDATE of %s at %s", s, DateUtils.formatDateTime(l));

			if (now - l > 0) {
				l = l + expiration * 3600 * 1000;
				log.debug("UPDATE of %s was in the past, now is %s", s, DateUtils.formatDateTime(l));
			}
		} else {
			l = now;
		}

		return l;
	}

	private QueryBuilder<Programme> programmeQuery(final Station station) {
		final QueryBuilder<Programme> clause = this.database.select(Programme.class);
		clause.restart("stationId", Comparison.EQ, station.getId());
		return clause;
	}

	private Date cutoffDate(final int keep) {
		// Counts back keep days from the calendar that DateUtils.dayCalendar returns.
		final Calendar cal = DateUtils.dayCalendar(null);

		if (keep > 0 && keep != Integer.MAX_VALUE) {
			cal.add(Calendar.DATE, -keep);
		} else {
			cal.setTimeInMillis(0);
		}

		return cal.getTime();
	}

	private List<Programme> attachProgrammes(final List<Programme> col, final Station s) {
		// With s null each programme loads its own station; with s given all share it and the list
		// becomes s.programmes.
		for(final Programme p: col) {
			attachStation(p, s);
		}
		if (s != null) {
			s.programmes = col;
		}

		return col;
	}

	private List<Station> prepareStations(final List<Station> col) {
		for(final Station s: col) {
			attachProgrammeList(s);
		}

		return col;
	}

	private Programme attachStation(final Programme p, final Station s) {
		// Existing links are kept; a loaded station also gets its lazy programme list through
		// findById.
		if (p != null && p.station == null) {
			if (s != null) {
				p.station = s;
			} else {
				p.station = findById(Station.class, p.stationId);
			}
		}

		return p;
	}

	private Station attachProgrammeList(final Station s) {
		// The lazy list is made only when none is present, so a list set by attachProgrammes is
		// kept.
		if (s != null && s.programmes == null) {
			s.programmes = new ProgrammeList(this.database, s);
		}

		return s;
	}

	private List<Programme> findOnAirProgrammes(final Date time, final Collection<Station> stations) {
		final QueryBuilder<Programme> clause = this.database.select(Programme.class);
		// On air means started at or before time and ending after it or open-ended; a programme
		// from 20:00 to 21:00 is not on air at 21:00.
		clause.restart("startTime", Comparison.LE, time);

		final QueryBuilder<Programme> end = this.database.select(Programme.class);
		end.restart("endTime", Comparison.GT, time);
		end.or("endTime", Comparison.EQ, null);
		clause.and(end);

		clause.whereIn("stationId", new ValueSet("id", stations));

		return attachProgrammes(this.database.fetchAll(clause), null);
	}

	private void refreshInfo() {
		final QueryBuilder<Station> sc = this.database.select(Station.class);
		// Counts are id spans, not row counts: station ids 3, 5 and 9 give a stationCount of 7,
		// and a count is 0 when the maximum is not positive.
		final int sMin = (int)this.database.aggregate(AggregateFunction.MIN, "id", sc);
		final int sMax = (int)this.database.aggregate(AggregateFunction.MAX, "id", sc);
		final int gMin = (int)this.database.aggregate(AggregateFunction.MIN, "groupId", sc);
		final int gMax = (int)this.database.aggregate(AggregateFunction.MAX, "groupId", sc);

		this.info = new StationStats(
				gMax > 0 ? gMax - gMin + 1 : 0,
				sMin,
				sMax > 0 ? sMax - sMin + 1 : 0,
				(int)this.database.aggregate(AggregateFunction.MAX, "favouriteIndex", sc));
	}
}
