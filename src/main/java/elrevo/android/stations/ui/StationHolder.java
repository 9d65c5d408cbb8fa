/*
 * Fills a station row from a Station. The icon goes in, the name goes to info slot 0, the code
 * goes to slot 2 unless FLAG_HIDE_CODE is set, and a favourite marker shows where the layout has
 * one. setDate writes a weekday plus a long date into slot 1.
 */
package elrevo.android.stations.ui;

import android.view.View;
import android.widget.ImageView;

import elrevo.android.stations.R;
import elrevo.android.stations.model.Station;

import java.text.DateFormat;
import java.util.Calendar;

public class StationHolder extends ViewHolder<Station>
{
	private static int flagCounter;

	final static int FLAG_HIDE_CODE = 1 << flagCounter++;

	private final ImageView favIcon;
	private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.LONG);

	public StationHolder(View view)
	{
		this(view, 0);
	}

	public StationHolder(View view, int flags)
	{
		super(view, flags);

		this.favIcon = (ImageView) view.findViewById(R.id.favIcon);
	}

	public void setDate(Object date)
	{
		// A Calendar is reduced to its Date. Any other object goes to both formatters unchanged.
		if (date instanceof Calendar) {
			date = ((Calendar) date).getTime();
		}

		final String text = String.format("%tA, %s", date, this.dateFormat.format(date));

		this.setInfo(1, text);
	}

	@Override
	public void setValue(Station value)
	{
		super.setValue(value);

		this.setIcon(value.getIcon());
		this.setInfo(0, value.getName());

		if (!this.hasFlag(FLAG_HIDE_CODE)) {
			this.setInfo(2, value.getCode());
		}

		// A layout without a favIcon view gives null from findViewById, and then the marker is
		// skipped.
		if (this.favIcon != null) {
			this.favIcon.setVisibility(value.isFavourite() ? View.VISIBLE : View.GONE);
		}
	}
}
