/*
 * Lets AbstractActivity.startInitFromBind be passed anywhere a Runnable is taken, so that it can
 * be called later.
 */
package elrevo.android.stations.ui;

final class StartInitRunnable implements Runnable
{
	private final AbstractActivity activity;

	public static Runnable create(final AbstractActivity activity)
	{
		return new StartInitRunnable(activity);
	}

	private StartInitRunnable(final AbstractActivity activity)
	{
		super();

		this.activity = activity;
	}

	@Override
	public void run()
	{
		this.activity.startInitFromBind();
	}

}
