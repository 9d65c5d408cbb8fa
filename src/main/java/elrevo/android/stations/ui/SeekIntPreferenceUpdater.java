/*
 * Adapts a SeekIntPreference to the Action interface: perform hands each Integer straight to the
 * preference's setValue, with no check or conversion here.
 */
package elrevo.android.stations.ui;

import elrevo.android.widgets.seek.SeekIntPreference;
import elrevo.functional.Action;

final class SeekIntPreferenceUpdater implements Action<Integer>
{
	private final SeekIntPreference preference;

	public static Action<Integer> create(final SeekIntPreference preference)
	{
		return new SeekIntPreferenceUpdater(preference);
	}

	private SeekIntPreferenceUpdater(final SeekIntPreference preference)
	{
		super();
		this.preference = preference;
	}

	@Override
	public void perform(Integer value)
	{
		this.preference.setValue(value);
	}
}
