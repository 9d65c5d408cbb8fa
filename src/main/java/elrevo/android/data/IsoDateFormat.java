/*
 * Formats and parses dates as ISO-8601 text in UTC with milliseconds, ending in Z or a ±hh:mm
 * offset. get hands out one instance per thread, because each instance wraps a SimpleDateFormat,
 * which is not thread-safe.
 */
package elrevo.android.data;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class IsoDateFormat extends DateFormat
{
	final static ThreadLocal<DateFormat> threadFormat = new ThreadLocal<DateFormat>() {
		@Override
		protected DateFormat initialValue()
		{
			return createFormat();
		}

		protected DateFormat createFormat()
		{
			return new IsoDateFormat();
		};
	};
	private static final TimeZone utc = TimeZone.getTimeZone("UTC");

	public static final DateFormat get()
	{
		return threadFormat.get();
	}

	private final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz");

	public IsoDateFormat()
	{
		this.isoFormat.setTimeZone(utc);
	}

	@Override
	public StringBuffer format(final Date date, final StringBuffer to, final FieldPosition pos)
	{
		final StringBuffer b = this.isoFormat.format(date, new StringBuffer(), new FieldPosition(0));

		// After the 23-character date and time, characters 23 to 26 hold the three-letter zone
		// name, which is replaced by Z.
		b.replace(23, 26, "Z");

		return to.append(b);
	}

	@Override
	public Date parse(final String source, final ParsePosition pos)
	{
		// The whole source is parsed whatever pos's start index is. A trailing Z becomes
		// GMT+00:00, and a final six-character offset such as +02:00 becomes GMT+02:00, which the
		// z pattern accepts.
		final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz");

		final String iso;

		if (source.endsWith("Z")) {
			iso = source.substring(0, source.length() - 1) + "GMT+00:00";
		} else {
			final String dateTime = source.substring(0, source.length() - 6);
			final String offset = source.substring(source.length() - 6, source.length());

			iso = dateTime + "GMT" + offset;
		}

		Date date;

		try {
			date = df.parse(iso);

			if (date != null) {
				pos.setIndex(pos.getIndex() + source.length());
			}
		} catch (final ParseException e) {
			// Returning null leaves pos untouched, so DateFormat.parse(String) throws
			// ParseException.
			date = null;
		}

		return date;
	}
}
