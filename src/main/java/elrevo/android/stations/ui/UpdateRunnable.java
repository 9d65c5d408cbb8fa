package elrevo.android.stations.ui;

/**
 * Captures one status item so UpdateActivity.scrollToItem can be run for it later as a
 * Runnable.
 */
final class UpdateRunnable implements Runnable
{
	private final UpdateActivity activity;
	private final UpdateActivity.StatusItem item;

	public static Runnable create(final UpdateActivity activity,
			final UpdateActivity.StatusItem item)
	{
		return new UpdateRunnable(activity, item);
	}

	private UpdateRunnable(final UpdateActivity activity, final UpdateActivity.StatusItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void run()
	{
		this.activity.scrollToItem(this.item);
	}
}
