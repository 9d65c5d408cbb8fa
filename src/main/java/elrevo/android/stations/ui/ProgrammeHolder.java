/*
 * Fills a programme row from a Programme, with a bit mask of flags choosing the layout. The flags
 * cover highlighting while the programme is on air, a full date in the time text, the station's
 * icon and name, a compact station layout, and an extra info line. The flags and the date format
 * are fixed at construction, and each setValue call rewrites the row's text, info slots and icons.
 */
package elrevo.android.stations.ui;

import android.view.View;
import android.widget.ImageView;

import elrevo.android.adapter.ValueBinder;
import elrevo.android.stations.R;
import elrevo.android.stations.model.Programme;

import java.text.DateFormat;
import java.util.Date;

class ProgrammeHolder extends ViewHolder<Programme> implements ValueBinder<Programme>
{
	private static int flagCounter;

	/**
	 * Each flag takes the next bit as the static initializers run in order: 1, 2, 4, 8 and 16.
	 */
	final static int FLAG_HIGHLIGHT_ON_AIR = 1 << flagCounter++;
	final static int FLAG_FULL_DATE = 1 << flagCounter++;
	final static int FLAG_SHOW_STATION = 1 << flagCounter++;
	final static int FLAG_COMPACT = 1 << flagCounter++;
	final static int FLAG_SHOW_INFO = 1 << flagCounter++;

	private final DateFormat dateFormat;
	private final ImageView alarmIcon;
	private final ImageView movieIcon;

	ProgrammeHolder(View view, int flags)
	{
		super(view, flags);

		if (this.hasFlag(FLAG_FULL_DATE)) {
			this.dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT);
		} else {
			this.dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		}

		this.alarmIcon = (ImageView) view.findViewById(R.id.alarmIcon);
		this.movieIcon = (ImageView) view.findViewById(R.id.movieIcon);
	}

	@Override
	public void setValue(Programme value)
	{
		super.setValue(value);

		// The clock is read on each bind, so the highlight is only as current as the last setValue
		// call.
		this.setHighlighted(this.hasFlag(FLAG_HIGHLIGHT_ON_AIR) && value.isActiveAt(new Date()));

		final Date startTime = value.getStartTime();
		final Date endTime = value.getEndTime();

		if (this.hasFlag(FLAG_SHOW_STATION)) {
			this.setIcon(value.getStation().getIcon());

			final String time;

			if (this.hasFlag(FLAG_FULL_DATE)) {
				time = String.format("%tA, %s", startTime, this.dateFormat.format(startTime));
			} else {
				// Without an end time, only the start is shown.
				if (endTime != null) {
					time = String.format("%s - %s", this.dateFormat.format(startTime), this.dateFormat.format(endTime));
				} else {
					time = String.format("%s", this.dateFormat.format(startTime));
				}
			}

			// The compact layout drops the title. It puts the station name in slot 0 and the time
			// in slot 1.
			if (this.hasFlag(FLAG_COMPACT)) {
				this.setInfo(0, value.getStation().getName());
				this.setInfo(1, time);
			} else {
				this.setInfo(0, value.getTitle());
				this.setInfo(1, value.getStation().getName());
				this.setInfo(2, time);
			}
		} else {
			this.setText(this.dateFormat.format(startTime));
			this.setInfo(0, value.getTitle());
			this.setInfo(1, value.getDescription());
		}

		final Date alarmTime = value.getAlarmTime();

		// Both branches set the visibility, so a holder bound again to another programme does not
		// keep the previous icon state.
		if (alarmTime != null) {
			this.alarmIcon.setVisibility(View.VISIBLE);
		} else {
			this.alarmIcon.setVisibility(View.GONE);
		}

		final String imdb = value.getImdb();

		if (imdb != null) {
			this.movieIcon.setVisibility(View.VISIBLE);
		} else {
			this.movieIcon.setVisibility(View.GONE);
		}

		if (this.hasFlag(FLAG_SHOW_INFO) && !this.hasFlag(FLAG_SHOW_STATION | FLAG_COMPACT)) {
			this.setInfo(2, value.getInfo());
		}
	}
}
