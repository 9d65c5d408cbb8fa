/*
 * Lets AbstractActivity.bindStations be passed anywhere a Runnable is taken, so that it can be
 * called later.
 */
package elrevo.android.stations.ui;

final class BindStationsRunnable implements Runnable
{
	private final AbstractActivity activity;

	public static Runnable create(final AbstractActivity activity)
	{
		return new BindStationsRunnable(activity);
	}

	private BindStationsRunnable(final AbstractActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		this.activity.bindStations();
	}
}
