/*
 * Adapts a Boolean Action to a SettingsActivity: perform enables or disables the activity's whole
 * ListView according to the value.
 */
package elrevo.android.stations.ui;

import elrevo.functional.Action;

final class SettingsToggleUpdater implements Action<Boolean>
{
	private final SettingsActivity activity;

	public static Action<Boolean> create(final SettingsActivity activity)
	{
		return new SettingsToggleUpdater(activity);
	}

	private SettingsToggleUpdater(final SettingsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void perform(Boolean value)
	{
		this.activity.getListView().setEnabled(value);
	}

}
