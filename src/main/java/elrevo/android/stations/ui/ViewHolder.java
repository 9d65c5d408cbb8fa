/*
 * Base row binder for list items. It looks up optional icon, text and three info views by fixed
 * ids and hides all of them at construction and on every setValue. Each bind therefore starts
 * blank, and only the setters a subclass calls reveal content. Subclasses call super.setValue
 * before the setters, as GroupViewHolder does. The flags are fixed at construction and tested with
 * hasFlag.
 */
package elrevo.android.stations.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import elrevo.android.adapter.ValueBinder;
import elrevo.android.stations.R;

class ViewHolder<Type> implements ValueBinder<Type> {

	/**
	 * Slots 0 to 2 map to info1, info2 and info3; a slot is null when the layout lacks that view.
	 */
	private final TextView[] infoViews = new TextView[3];
	private final View view;
	private final int flags;
	private final TextView textView;
	private final ImageView iconView;

	ViewHolder(View view, int flags) {
		this.view = view;
		this.flags = flags;

		this.iconView = (ImageView) view.findViewById(R.id.icon);
		this.textView = (TextView) view.findViewById(R.id.text);

		this.infoViews[0] = (TextView) view.findViewById(R.id.info1);
		this.infoViews[1] = (TextView) view.findViewById(R.id.info2);
		this.infoViews[2] = (TextView) view.findViewById(R.id.info3);

		hideViews();
	}

	@Override
	public void perform(Type value, View view) {
		this.setValue(value);
	}

	/**
	 * Unhighlighting removes the background entirely rather than restoring an earlier one.
	 */
	public final void setHighlighted(boolean highlighted) {
		if (highlighted) {
			this.view.setBackgroundColor(Color.DKGRAY);
		} else {
			this.view.setBackgroundDrawable(null);
		}
	}

	/**
	 * Shows the icon view even for null data, with the image cleared; BitmapFactory returns null
	 * for bytes it cannot decode, which also clears the image.
	 */
	public final void setIcon(byte[] data) {
		this.iconView.setVisibility(View.VISIBLE);

		if (data != null) {
			final Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length);

			this.iconView.setImageBitmap(icon);
		} else {
			this.iconView.setImageDrawable(null);
		}
	}

	public final void setIcon(int iconId) {
		this.iconView.setVisibility(View.VISIBLE);

		final TypedValue value = new TypedValue();

		// the id may be a theme attribute pointing to the actual drawable
		if (this.view.getContext().getTheme().resolveAttribute(iconId, value, true)) {
			this.iconView.setImageResource(value.resourceId);
		} else {
			this.iconView.setImageResource(iconId);
		}
	}

	/**
	 * Null or empty text leaves the slot as hideViews left it, hidden; a pos outside 0 to 2 fails
	 * on the array access.
	 */
	public final void setInfo(int pos, CharSequence text) {
		if (this.infoViews[pos] == null) {
			throw new IllegalStateException("No text at pos " + pos + " in this view");
		}

		if (text != null && text.length() > 0) {
			this.infoViews[pos].setVisibility(View.VISIBLE);
			this.infoViews[pos].setText(text);
		}
	}

	/**
	 * Unlike the CharSequence form, this shows the slot for every resource id.
	 */
	public final void setInfo(int pos, int id) {
		if (this.infoViews[pos] == null) {
			throw new IllegalStateException("No text at pos " + pos + " in this view");
		}

		this.infoViews[pos].setVisibility(View.VISIBLE);
		this.infoViews[pos].setText(id);
	}

	public final void setText(CharSequence text) {
		if (this.textView == null) {
			throw new IllegalStateException("No text in this view ");
		}

		this.textView.setVisibility(View.VISIBLE);
		this.textView.setText(text);
	}

	public final void setText(int id) {
		this.textView.setVisibility(View.VISIBLE);
		this.textView.setText(id);
	}

	/**
	 * The value itself is not used here; the call makes the row visible and blanks its children
	 * for the subclass setters.
	 */
	@Override
	public void setValue(Type value) {
		this.view.setVisibility(View.VISIBLE);

		this.hideViews();
	}

	/**
	 * Requires every bit of flag to be set: flags 0b101 passes 0b100 but fails 0b110.
	 */
	final boolean hasFlag(final int flag) {
		return (this.flags & flag) == flag;
	}

	private void hideViews() {
		if (this.iconView != null) {
			this.iconView.setVisibility(View.GONE);
		}

		if (this.textView != null) {
			this.textView.setVisibility(View.GONE);
		}

		for (TextView info : this.infoViews) {
			if (info != null) {
				info.setVisibility(View.GONE);
			}
		}
	}
}
