/*
 * Wraps a styled attribute array obtained from a Context and reads booleans, ints, strings and
 * text arrays from it, falling back to a caller default when nothing is found. Each getter takes
 * either a position in the style array (exact true) or an attribute resource id, which indexOf
 * turns into a position by scanning the entries the array actually holds. The wrapped array must
 * be released through recycle once reading is done, and no getter may be used after that.
 */
package elrevo.android.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

public class AttributeReader {
	private static final TypedValue sharedValue = new TypedValue();

	private final TypedValue value = new TypedValue();
	private final TypedArray array;
	/**
	 * Entry n is the attribute id whose value sits at position n of the styled array, so indexOf
	 * can map positions back to ids.
	 */
	private final int[] attributeIds;

	public AttributeReader(final Context context, final AttributeSet attributes, final int style[], final int defStyleAttr, final int defStyleRes) {
		this.array = context.obtainStyledAttributes(attributes, style, defStyleAttr, defStyleRes);
		this.attributeIds = style;
	}

	public boolean getBoolean(final int attribute, final boolean defValue) {
		return getBooleanAt(attribute, defValue, true);
	}

	/**
	 * With exact false, an id that is absent returns defValue without touching the array.
	 */
	public boolean getBooleanAt(final int attribute, final boolean defValue, final boolean exact) {
		final int idx = exact ? attribute : indexOf(attribute);

		return idx >= 0 ? this.array.getBoolean(idx, defValue) : defValue;
	}

	public int getInt(final int attribute, final int defValue) {
		return getIntAt(attribute, defValue, true);
	}

	public int getIntAt(final int attribute, final int defValue, final boolean exact) {
		final int idx = exact ? attribute : indexOf(attribute);

		return idx >= 0 ? this.array.getInt(idx, defValue) : defValue;
	}

	public String getString(final int attribute, final String defValue) {
		return getStringAt(attribute, defValue, true);
	}

	public String getStringAt(final int attribute, final String defValue, final boolean exact) {
		final int idx = exact ? attribute : indexOf(attribute);
		// TypedArray.getString returns null for an attribute without a value, so the missing-id
		// case and the unset case both end in defValue.
		String value = idx < 0 ? defValue : this.array.getString(idx);

		if (value == null) {
			value = defValue;
		}

		return value;
	}

	@SuppressWarnings("unchecked")
	public <C extends CharSequence> C[] getTextArray(final int attribute) {
		return getTextArrayAt(attribute, true);
	}

	@SuppressWarnings("unchecked")
	public <C extends CharSequence> C[] getTextArrayAt(final int attribute, final boolean exact) {
		final int idx = exact ? attribute : indexOf(attribute);

		// Returns null, not an empty array, when the id is not found.
		return (C[]) (idx < 0 ? null : this.array.getTextArray(idx));
	}

	public Resources getResources() {
		return this.array.getResources();
	}

	public void recycle() {
		this.array.recycle();
	}

	// maps an attribute resource id to its index in the styled array, or -1 if absent
	private int indexOf(final int attribute) {
		// Only positions that hold a value are visited, from the last down. For example, with
		// style {A, B, C} and only C set, getIndexCount is 1 and getIndex(0) is 2, so indexOf(C)
		// gives 2 while indexOf(A) gives -1 even though A is in the style.
		int i = this.array.getIndexCount();

		while (i > 0) {
			final int n = this.array.getIndex(--i);

			// Guards the lookup so a position outside attributeIds is skipped instead of throwing.
			if (n >= 0 && n < this.attributeIds.length) {
				if (this.attributeIds[n] == attribute) {
					return n;
				}
			}
		}

		return -1;
	}
}
