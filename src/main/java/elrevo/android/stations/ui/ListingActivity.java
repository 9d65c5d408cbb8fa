/*
 * Shows one station's programme listing as flip pages, one per listing day. getLaunchMode reads a
 * station id or a programme id from the intent. loadProgrammes loads the station and its
 * programmes into a map sorted by start time, and works out the first day, the number of days and
 * the day to show. showProgrammes turns these into page slots, a start offset and the header. Each
 * slide moves selectedDay by a day, and updatePage fills a page with the programmes from 04:00 on
 * its day to 04:00 the next.
 */
package elrevo.android.stations.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import elrevo.android.adapter.ValueBinder;
import elrevo.android.adapter.ViewBinderProvider;
import elrevo.android.stations.R;
import elrevo.android.stations.model.DateUtils;
import elrevo.android.stations.model.Programme;
import elrevo.android.stations.model.Station;
import elrevo.android.stations.model.ThreadSafeDateFormat;

import org.androidannotations.annotations.EActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

@EActivity
public class ListingActivity extends AbstractFlipActivity implements ViewBinderProvider {

	/**
	 * Loaded in loadProgrammes, either from the chosen programme or from stationId.
	 */
	Station station;

	/**
	 * Set in getLaunchMode from the intent's URI or SID extra; used only when programmeId is not
	 * positive.
	 */
	private int stationId;

	/**
	 * From the PID extra; a positive value opens the listing on that programme's day.
	 */
	private int programmeId;

	private StationHolder stationView;

	/**
	 * Listing day of the first-listed programme, at 04:00; page offsets count whole days from
	 * here.
	 */
	private Calendar originDay;

	/**
	 * Day shown on the THIS page, kept at 04:00; finishSlide moves it one day at a time.
	 */
	private Calendar selectedDay;

	/**
	 * Every programme keyed by start time; updatePage reads each day as a sub-range of it.
	 */
	private SortedMap<Calendar, Programme> programmes;

	/**
	 * Number of flip slots, which is zero when the station has no programmes.
	 */
	private int dayCount;

	private final DateFormat displayDateFormat = DateFormat.getDateInstance(DateFormat.LONG);

	public ListingActivity() {
		super(R.layout.listing, R.id.flipView);
	}

	static void startListing(Activity parent, int stationId) {
		Intent intent = new Intent();

		intent.putExtra("SID", stationId != 0 ? stationId : getStationIdFromIntent(intent));
		intent.setClass(parent, ListingActivity_.class);

		parent.startActivity(intent);

	}

	static int getStationIdFromIntent(Intent intent) {
		Uri data = intent.getData();

		// A data URI wins over the extra: its last path segment is parsed as the id, so a
		// non-numeric segment throws NumberFormatException. Without either, the id is 0.
		return data != null ? Integer.parseInt(data.getLastPathSegment()) : intent.getIntExtra("SID", 0);
	}

	@Override
	protected Object onInitExecute(Callback callback) {
		return loadProgrammes(callback);
	}

	@Override
	protected void onInitFinished(Object result) {
		showProgrammes((SortedMap<Calendar, Programme>) result);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hideAd();

		stationView = new StationHolder(findViewById(R.id.station));

		addMenuEntry(R.string.menu_prev_day, R.attr.prev, true);
		addMenuEntry(R.string.menu_next_day, R.attr.next, true);

		addMenuEntry(R.string.menu_fav_add, 0, false);
		addMenuEntry(R.string.menu_fav_del, 0, false);

		addMenuEntry(R.string.menu_alarm_see, R.drawable.alarms, false);
		addMenuEntry(R.string.menu_settings, R.attr.settings, false);
	}

	protected SortedMap<Calendar, Programme> loadProgrammes(Callback callback) {
		Programme selected = null;

		if (programmeId > 0) {
			// The station comes from the programme, so stationId is ignored in this case.
			selected = getStationsService().getProgramme(programmeId);
			station = selected.getStation();
		} else {
			station = getStationsService().getStation(stationId);
		}

		List<Programme> all = getStationsService().getProgrammes(station);
		SortedMap<Calendar, Programme> map = new TreeMap<Calendar, Programme>();

		if (all.size() > 0) {
			// head and tail are the first and last programmes in list order, not the earliest and
			// latest keys of the map.
			Calendar head = null;
			Calendar tail = null;

			for (Programme e : all) {
				long t = e.getStartTime().getTime();
				// Each programme gets a fresh Calendar, because the map keeps every instance as a
				// key and a later change must not move an earlier key.
				Calendar c = Calendar.getInstance();

				c.setTimeInMillis(t);
				map.put(c, e);

				if (head == null) {
					head = c;
				}

				tail = c;
			}

			// For example, a tail 2 days and 6 hours after head's day calendar gives a diff of
			// 194400000 ms, which is 2 whole days, so dayCount is 3.
			long diff = tail.getTimeInMillis() - DateUtils.dayCalendar(head.getTime()).getTimeInMillis();

			// number of listing days, from the first programme's day (at 04:00) to the last one's
			this.dayCount = (int) (diff / 86400000L) + 1;
			logTrace("days = %d, head = %s, tail = %s", this.dayCount,
					dateFormatter.format(head), dateFormatter.format(tail));

			this.originDay = DateUtils.dayCalendar(head.getTime());

			if (selected != null) {
				this.selectedDay = DateUtils.dayCalendar(selected.getStartTime());
			} else {
				this.selectedDay = DateUtils.dayCalendar(null);

				// With no chosen programme, a default day that falls after the last programme's
				// start is moved back to that programme's day.
				if (tail != null && this.selectedDay.after(tail)) {
					this.selectedDay = DateUtils.dayCalendar(tail.getTime());
				}
			}
		} else {
			// An empty listing still gets both days set, so showProgrammes and updatePage work on
			// the empty map.
			this.dayCount = 0;
			this.selectedDay = DateUtils.dayCalendar(null);
			this.originDay = DateUtils.dayCalendar(null);
		}

		// a listing day starts at 04:00
		this.originDay.set(Calendar.HOUR_OF_DAY, 04);
		this.selectedDay.set(Calendar.HOUR_OF_DAY, 04);

		return map;
	}

	protected void showProgrammes(SortedMap<Calendar, Programme> result) {
		this.programmes = result;

		setSlots(dayCount);
		// Counts whole days from the first listing day. For example, origin Monday 04:00 and
		// selected Wednesday 04:00 give 172800000 ms, so the offset is 2.
		int offset = (int) ((this.selectedDay.getTimeInMillis() - this.originDay.getTimeInMillis()) / 86400000L);
		setOffset(offset);
		logInfo("origin = %s, current = %s, offset = %d",
				dateFormatter.format(this.originDay),
				dateFormatter.format(this.selectedDay), offset);

		stationView.setValue(station);

		// Exactly one of the two favourite entries gets a true first flag, chosen by the station's
		// current favourite state.
		updateMenuEntry(R.string.menu_fav_add, !station.isFavourite(), true);
		updateMenuEntry(R.string.menu_fav_del, station.isFavourite(), true);

		setText(displayDateFormat.format(this.selectedDay.getTime()));
		// All three adjacent pages are filled from the selected day.
		updatePage(Direction.THIS);
		updatePage(Direction.PREV);
		updatePage(Direction.NEXT);

		// An empty map still fills the pages, now with empty lists, and adds a status warning.
		if (result.isEmpty()) {
			showStatusWarning();
		}
	}

	@Override
	protected boolean onMenuEntrySelected(int id) {
		switch (id) {
		case R.string.menu_fav_add:
			// A station without a code gets a StationCodeDialog after it is added.
			getStationsService().addStation(this.station);

			if (this.station.getCode() == null) {
				StationCodeDialog d = new StationCodeDialog(this, this.station);

				d.show();
			}

			this.stationView.setValue(this.station);
			updateMenuEntry(R.string.menu_fav_add, false, true);
			updateMenuEntry(R.string.menu_fav_del, true, true);
			break;

		case R.string.menu_fav_del:
			getStationsService().removeStation(this.station);
			this.stationView.setValue(this.station);
			updateMenuEntry(R.string.menu_fav_add, true, true);
			updateMenuEntry(R.string.menu_fav_del, false, true);
			break;

		case R.string.menu_next_day:
			return slide(Direction.NEXT);

		case R.string.menu_prev_day:
			return slide(Direction.PREV);

		default:
			return super.onMenuEntrySelected(id);
		}

		return true;
	}

	@Override
	protected NavigationMode getLaunchMode(Intent intent) {
		// loadProgrammes depends on these two fields, so they are stored even when the action
		// forwards elsewhere.
		this.stationId = getStationIdFromIntent(intent);
		this.programmeId = intent.getIntExtra("PID", 0);

		switch (IntentAction.fromIntent(intent)) {
		case VIEW_PROGRAMME:
		case VIEW_ALARM:
			forward(ProgrammeActivity_.class);
			break;
		default:
			break;
		}

		return NavigationMode.BACKGROUND;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		((ProgrammeListController) getAdjacentPage(Direction.THIS)).refresh();
	}

	/**
	 * Used only for log lines.
	 */
	static ThreadSafeDateFormat dateFormatter = new ThreadSafeDateFormat("yyyy.MM.dd HH:mm");

	@Override
	void finishSlide(Direction rel) {
		super.finishSlide(rel);

		// The shift is rel.ordinal() − 1 days: ordinal 0 moves back a day, 1 keeps the day and 2
		// moves forward.
		this.selectedDay.add(Calendar.DAY_OF_MONTH, rel.ordinal() - 1);

		// selectedDay is moved first because both refills read it; only the current page and the
		// page in the slide's direction are refilled.
		updatePage(Direction.THIS);
		updatePage(rel);

		// After the move, the last argument of each day entry follows canSlide for that direction.
		updateMenuEntry(R.string.menu_prev_day, true, canSlide(Direction.PREV));
		updateMenuEntry(R.string.menu_next_day, true, canSlide(Direction.NEXT));
	}

	private void updatePage(Direction rel) {
		ProgrammeListController page = (ProgrammeListController) getAdjacentPage(rel);
		// Cloned so that the ±1 day shift for neighbour pages never moves selectedDay itself.
		Calendar from = (Calendar) this.selectedDay.clone();

		switch (rel) {
		case PREV:
			from.add(Calendar.DAY_OF_MONTH, -1);
			break;
		case NEXT:
			from.add(Calendar.DAY_OF_MONTH, 1);
			break;
		case THIS: {
			Date date = this.selectedDay.getTime();

			// The THIS case also sets the header to the weekday name and the long date.
			String s = String.format("%tA, %s", date, this.displayDateFormat.format(date));

			setText(s);
		}
			break;
		default:
			break;
		}

		Calendar to = (Calendar) from.clone();

		to.add(Calendar.DAY_OF_MONTH, 1);

		// subMap is half-open, so a programme starting exactly at 04:00 on the next day belongs to
		// the next page; copying into a list detaches the page from the live map view.
		page.setValue(new ArrayList<Programme>(this.programmes.subMap(from, to).values()));
	}

	/**
	 * Each flip page gets a controller that lists programme_item rows with the highlight-on-air
	 * and show-info flags.
	 */
	@Override
	public ValueBinder<List<Programme>> createBinder(View view) {
		return new ProgrammeListController(view, R.layout.programme_item,
				ProgrammeHolder.FLAG_HIGHLIGHT_ON_AIR | ProgrammeHolder.FLAG_SHOW_INFO);
	}

	/**
	 * Older entry point that casts its argument to a View and returns the same binder as
	 * createBinder.
	 */
	@Override
	@Deprecated
	public Object transform(Object view) {
		return createProgrammeViewCompat((View) view);
	}

	@Deprecated
	public ValueBinder<List<Programme>> createProgrammeViewCompat(View view) {
		return createBinder(view);
	}
}
