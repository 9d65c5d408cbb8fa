/*
 * Splits a numeric value counted in minutes into hour and minute arguments for the given format
 * string; for example, 450 gives 7 and 30.
 */
package elrevo.android.stations.ui;

import elrevo.android.widgets.base.ValueFormatter;
import proguard.annotation.Keep;

@Keep
public class AlarmPrefFormatter implements ValueFormatter {

	@Override
	public String format(String format, Object value) {
		int alarm = ((Number) value).intValue();
		int hour = alarm / 60;
		int min = alarm % 60;

		return String.format(format, hour, min);
	}

}
