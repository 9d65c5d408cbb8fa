package elrevo.android.stations.ui;

import android.view.View;

import elrevo.functional.Transform;

/**
 * Stateless shared mapper that builds a station holder for each View through
 * StationsActivity.createStationHolder.
 */
final class StationHolderMapper implements Transform
{
	private static final StationHolderMapper INSTANCE = new StationHolderMapper();

	public static Transform getInstance()
	{
		return INSTANCE;
	}

	private StationHolderMapper() {}

	@Override
	public Object transform(Object view)
	{
		return StationsActivity.createStationHolder((View) view);
	}
}
