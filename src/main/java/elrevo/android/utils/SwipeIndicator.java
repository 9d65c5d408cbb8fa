/*
 * Shows a horizontal bar with a text label that takes all spare width, followed by previous and
 * next arrows on the right. The label is built from the same attribute set as the bar, so text
 * attributes given in XML reach it. On each layout both arrows are resized to a share of the bar's
 * height, and one more layout is posted if the arrows were measured at a different size.
 */
package elrevo.android.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import elrevo.util.FloatMath;

public class SwipeIndicator extends LinearLayout {
	/**
	 * Index 0 holds the previous arrow and index 1 the next arrow, matching the positions
	 * SwipeArrow accepts.
	 */
	private final SwipeArrow arrows[] = new SwipeArrow[2];

	private final TextView label;

	public SwipeIndicator(final Context context) {
		this(context, null);
	}

	public SwipeIndicator(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		setOrientation(HORIZONTAL);

		// Passing attrs lets XML text attributes such as size or colour style the label directly.
		this.label = new TextView(context, attrs);
		{
			final LayoutParams p = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			p.setMargins(0, 0, 4, 0);
			p.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
			// Weight 1 on the label, with the arrows at fixed sizes, gives the label all leftover
			// width.
			p.weight = 1.0f;
			this.label.setLayoutParams(p);
			addView(this.label);
		}

		// Creation order fixes the child order as label, previous arrow, next arrow; onLayout
		// relies on child 1 being the previous arrow.
		this.arrows[0] = new SwipeArrow(this, 0);
		this.arrows[1] = new SwipeArrow(this, 1);
	}

	public void setArrowsVisible(final boolean prev, final boolean next) {
		this.arrows[0].setShown(prev);
		this.arrows[1].setShown(next);
	}

	public void updateArrows(final boolean prev, final boolean next) {
		this.arrows[0].setShown(prev);
		this.arrows[1].setShown(next);
	}

	public void setDuration(final int duration) {
		this.arrows[0].setDuration(duration);
		this.arrows[1].setDuration(duration);
	}

	public void setText(final CharSequence text) {
		this.label.setText(text);
	}

	public void setText(final int id) {
		this.label.setText(id);
	}

	public void setTextAppearance(final Context context, final int resid) {
		this.label.setTextAppearance(context, resid);
	}

	@SuppressWarnings("boxing")
	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		// arrows are sized to 80% of the indicator height
		final int d = FloatMath.round(0.8f * (bottom - top));

		// For example, a height of 40 gives 32 by 32 arrows.
		this.arrows[0].setSize(d, d);
		this.arrows[1].setSize(d, d);

		super.onLayout(changed, left, top, right, bottom);

		// The arrows were measured at their old size, so a new size takes one more layout, which
		// can only be requested once this one is over.
		if (getChildAt(1).getMeasuredHeight() != d) {
			// Once the arrow measures d the check fails, so no further layout is posted and the
			// loop stops.
			post(this::requestLayout);
		}
	}
}
