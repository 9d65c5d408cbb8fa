/*
 * Shared stateless comparator that orders UpdateActivity status items by passing each comparison
 * to UpdateActivity.compareByName, where the ordering rules live.
 */
package elrevo.android.stations.ui;

import java.util.Comparator;

final class UpdateComparator implements Comparator<UpdateActivity.StatusItem>
{
	private static final UpdateComparator INSTANCE = new UpdateComparator();

	public static Comparator<UpdateActivity.StatusItem> getInstance()
	{
		return INSTANCE;
	}

	private UpdateComparator() {}

	@Override
	public int compare(UpdateActivity.StatusItem item1, UpdateActivity.StatusItem item2)
	{
		return UpdateActivity.compareByName(item1, item2);
	}
}
