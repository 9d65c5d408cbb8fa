package elrevo.android.stations.ui;

import android.view.View;

import elrevo.functional.Transform;

/**
 * Stateless shared mapper that wraps each row View in a SettingsActivity.SettingsItemHolder.
 * Any other argument fails the cast.
 */
final class SettingsHolderMapper implements Transform
{
	private static final SettingsHolderMapper INSTANCE = new SettingsHolderMapper();

	public static Transform getInstance()
	{
		return INSTANCE;
	}

	private SettingsHolderMapper() {}

	@Override
	public Object transform(Object value)
	{
		return new SettingsActivity.SettingsItemHolder((View) value);
	}

}
