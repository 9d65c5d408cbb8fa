/*
 * Adapts a CheckBoxPreference to the Action interface, so that each Boolean pushed through the
 * Action sets the box's checked state.
 */
package elrevo.android.stations.ui;

import android.preference.CheckBoxPreference;

import elrevo.functional.Action;

final class CheckBoxPreferenceUpdater implements Action<Boolean>
{
	private final CheckBoxPreference preference;

	public static Action<Boolean> create(final CheckBoxPreference preference)
	{
		return new CheckBoxPreferenceUpdater(preference);
	}

	private CheckBoxPreferenceUpdater(final CheckBoxPreference preference)
	{
		super();
		this.preference = preference;
	}

	@Override
	public void perform(Boolean value)
	{
		// A null value fails when it is unboxed for setChecked.
		this.preference.setChecked(value);
	}

}
