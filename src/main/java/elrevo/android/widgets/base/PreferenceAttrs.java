/*
 * Holds constants that AttributeReader.indexOf matches against a number preference's style array;
 * each must equal the id at some position of that array for its attribute to be read.
 */
package elrevo.android.widgets.base;

/**
 * Attribute resource ids read by the number preferences.
 */
public final class PreferenceAttrs {

	public static final class Attrs {
		public static final int defValue = 0x7F010001;
		public static final int details = 0x7F010002;
		public static final int format = 0x7F010004;
		public static final int formatClass = 0x7F010005;
		public static final int maxValue = 0x7F010019;
		public static final int minValue = 0x7F01001A;
	}
}
