/*
 * Constants naming the resources these widgets use: the styleable attribute array and the indexes
 * LocaleModel reads, the two container layouts, and the id of the input view inside them.
 */
package elrevo.android.widgets.lang;

public final class ResourceIds
{
	public static final class Styleable
	{

		/**
		 * These are indexes into the lang array below; LocaleModel compares TypedArray.getIndex
		 * results against them.
		 */
		public static final int lang_compact = 1;
		public static final int lang_value = 2;
		public static final int lang_values = 0;

		/**
		 * The order of entries must stay matched to the index constants above.
		 */
		public static final int[] lang = new int[] {
			2130772021,
			2130772022,
			2130772023 };

		private Styleable()
		{}
	}

	public static final class Layout
	{
		public static final int lang_list_cont = 2130903048;
		public static final int lang_spin_cont = 2130903049;

		private Layout()
		{}
	}

	public static final class Id
	{
		public static final int input = 2131427362;

		private Id()
		{}
	}

	private ResourceIds()
	{}
}
