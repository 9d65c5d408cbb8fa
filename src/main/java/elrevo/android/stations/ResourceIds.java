/*
 * Re-exports the TouchListView styleable attribute array under a public name.
 */
package elrevo.android.stations;

/**
 * Resource ids of the app's own views.
 */
public final class ResourceIds
{
	public static final class Styleable
	{
		public static final int[] TouchListView = R.styleable.TouchListView;
	}
}
