/*
 * Forwards each list item click to SettingsActivity.onItemClick, passing parent, view, position
 * and id as received, so that the activity's handler can be registered as an AdapterView listener.
 */
package elrevo.android.stations.ui;

import android.view.View;
import android.widget.AdapterView;

final class SettingsItemClickListener implements AdapterView.OnItemClickListener
{
	private final SettingsActivity activity;

	public static AdapterView.OnItemClickListener create(final SettingsActivity activity)
	{
		return new SettingsItemClickListener(activity);
	}

	private SettingsItemClickListener(final SettingsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		this.activity.onItemClick(parent, view, position, id);
	}
}
