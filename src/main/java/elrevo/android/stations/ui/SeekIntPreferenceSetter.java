/*
 * Adapts a SeekIntPreference to the Action interface, so that each Integer pushed through the
 * Action goes straight to setValue. It behaves the same as SeekIntPreferenceUpdater.
 */
package elrevo.android.stations.ui;

import elrevo.android.widgets.seek.SeekIntPreference;
import elrevo.functional.Action;

final class SeekIntPreferenceSetter implements Action<Integer>
{
	private final SeekIntPreference preference;

	public static Action<Integer> create(final SeekIntPreference preference)
	{
		return new SeekIntPreferenceSetter(preference);
	}

	private SeekIntPreferenceSetter(final SeekIntPreference preference)
	{
		this.preference = preference;
	}

	@Override
	public void perform(Integer value)
	{
		this.preference.setValue(value);
	}

}
