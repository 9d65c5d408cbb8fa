/*
 * Adapts a ListPreference to the Action interface, so that each String pushed through the Action
 * becomes the list's current value.
 */
package elrevo.android.stations.ui;

import android.preference.ListPreference;

import elrevo.functional.Action;

final class ListPreferenceUpdater implements Action<String>
{
	private final ListPreference preference;

	public static Action<String> create(final ListPreference preference)
	{
		return new ListPreferenceUpdater(preference);
	}

	private ListPreferenceUpdater(final ListPreference preference)
	{
		super();
		this.preference = preference;
	}

	@Override
	public void perform(String value)
	{
		this.preference.setValue(value);
	}
}
