package elrevo.android.stations.ui;

import android.view.View;

import elrevo.functional.Transform;

/**
 * Stateless shared mapper that wraps each View in an UpdateActivity.StationHolder.
 */
final class UpdateHolderMapper implements Transform
{
	private static final UpdateHolderMapper INSTANCE = new UpdateHolderMapper();

	public static Transform getInstance()
	{
		return INSTANCE;
	}

	private UpdateHolderMapper() {}

	@Override
	public Object transform(Object view)
	{
		return new UpdateActivity.StationHolder((View) view);
	}

}
