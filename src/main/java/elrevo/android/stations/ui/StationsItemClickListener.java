package elrevo.android.stations.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes list clicks to StationsActivity.onItemClick with all arguments unchanged.
 */
final class StationsItemClickListener implements AdapterView.OnItemClickListener
{
	private final StationsActivity activity;

	public static AdapterView.OnItemClickListener create(final StationsActivity activity)
	{
		return new StationsItemClickListener(activity);
	}

	private StationsItemClickListener(final StationsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		this.activity.onStationClicked(parent, view, position, id);
	}

}
