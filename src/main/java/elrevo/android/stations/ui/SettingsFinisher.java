/*
 * Lets a SettingsActivity's finish call be passed anywhere a Runnable is taken and triggered
 * later.
 */
package elrevo.android.stations.ui;

final class SettingsFinisher implements Runnable
{
	private final SettingsActivity activity;

	public static Runnable create(final SettingsActivity activity)
	{
		return new SettingsFinisher(activity);
	}

	private SettingsFinisher(final SettingsActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		this.activity.finish();
	}
}
