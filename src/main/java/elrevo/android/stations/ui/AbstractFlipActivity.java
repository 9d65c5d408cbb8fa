/*
 * Pages through the children of a ViewFlipper as a row of logical slots. A right swipe plays the
 * previous-slide animations and a left swipe plays the next-slide ones, and each is allowed only
 * while no slide is animating and the target slot lies in 0..slots-1. The listener on the two
 * out-animations sets the animating flag when a slide starts, and when it ends it moves offset by
 * one and refreshes the indicator arrows. onCreate builds the flipper, indicator, pages and
 * animations, so it must run before any other member is used.
 */
package elrevo.android.stations.ui;

import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import elrevo.android.adapter.ViewBinderProvider;
import elrevo.android.stations.R;
import elrevo.android.utils.AnimationEndListener;
import elrevo.android.utils.SwipeIndicator;

public abstract class AbstractFlipActivity<Widget, DataType> extends AbstractActivity<DataType> {


	/**
	 * Ordinals 0, 1 and 2 serve as steps of -1, 0 and +1 through ordinal() - 1, so the constants
	 * must stay in the order PREV, THIS, NEXT.
	 */
	enum Direction {
		PREV, THIS, NEXT
	}


	private final AnimationEndListener	animationListener	= new SimpleFlipAnimationListener();
	private final int					flipViewId;
	private final int					resource;
	private Animation					prevInAnimation;
	private Animation					prevOutAnimation;
	private Animation					nextInAnimation;
	private Animation					nextOutAnimation;

	private ViewFlipper					flipper;
	/**
	 * Logical slot number, mapped to a page as offset modulo the page count, so slots may
	 * outnumber pages.
	 */
	private int							offset;
	/**
	 * onCreate resets this to 1, which blocks every slide until setSlots raises it.
	 */
	private int							slots;
	private SwipeIndicator				indicator;
	/**
	 * Holds one entry per flipper child: the child view itself, or the binder that a
	 * ViewBinderProvider subclass made for it. getPage casts each entry to Widget.
	 */
	private Object[]					views;
	private int							count;
	/**
	 * True from the start to the end of an out-animation; slide refuses to start while it is set.
	 */
	private boolean						animating;


	public AbstractFlipActivity(int content, int flipViewId, int resource, int count) {
		super(content);

		this.flipViewId = flipViewId;
		this.resource = resource;
		this.count = count;
	}

	public AbstractFlipActivity(int content, int flipViewId) {
		// With resource 0, onCreate replaces the count of 3 with the flipper's existing child
		// count.
		this(content, flipViewId, 0, 3);
	}

	public AbstractFlipActivity(int content, int flipViewId, int resource) {
		this(content, flipViewId, resource, 3);
	}

	public int getOffset() {
		return this.offset;
	}

	@Override
	public final boolean onSwipe(SwipeTouchListener.SwipeDirection direction, float velocity) {
		logTrace("VELOCITY = %f", velocity);

		boolean handled;

		switch (direction) {
		default:
			handled = super.onSwipe(direction, velocity);
			break;
		case SWIPE_RIGHT:
			handled = this.slide(Direction.PREV);
			break;
		case SWIPE_LEFT:
			handled = this.slide(Direction.NEXT);
			break;
		}

		return handled;
	}

	public void setSlots(int slots) {
		this.slots = slots;

		this.updateIndicator();
	}

	public void setText(CharSequence text) {
		this.indicator.setText(text);
	}

	public void setText(int id) {
		this.indicator.setText(id);
	}

	/**
	 * Example with slots 3: offset 0 allows only NEXT, offset 2 allows only PREV, and offset 1
	 * allows both; THIS throws IllegalArgumentException.
	 */
	protected boolean canSlide(Direction rel) {
		boolean allowed = true;

		switch (rel) {
		default:
			throw new IllegalArgumentException();
		case PREV:
			allowed = this.offset > 0;
			break;
		case NEXT:
			allowed = this.offset < this.slots - 1;
			break;
		}

		return allowed;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int slideDuration = AppPreference.slide.get(this);

		// A flipViewId of 0 builds the layout in code, with the indicator above the flipper.
		// Otherwise the layout must contain both the flipper id and R.id.swipe_indi.
		if ( this.flipViewId == 0 ) {
			LinearLayout cont = new LinearLayout(this);

			cont.setOrientation(LinearLayout.VERTICAL);

			this.indicator = new SwipeIndicator(this);
			this.indicator.setTextAppearance(this, android.R.style.TextAppearance_Medium);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			cont.addView(this.indicator, params);

			this.flipper = new ViewFlipper(this);

			cont.addView(this.flipper);

			this.setContentView(cont);
		}
		else {
			this.flipper = (ViewFlipper) this.findViewById(this.flipViewId);
			this.indicator = (SwipeIndicator) this.findViewById(R.id.swipe_indi);
		}

		if ( this.resource == 0 )
			this.count = this.flipper.getChildCount();
		else {
			for (int k = 0; k < this.count; k++)
				this.getLayoutInflater().inflate(this.resource, this.flipper);
		}

		// At least one page is required, because page lookups take the offset modulo the page
		// count.
		if ( this.count < 1 )
			throw new IllegalArgumentException();

		this.views = new Object[this.count];

		if ( this instanceof ViewBinderProvider ) {
			@SuppressWarnings("unchecked")
			ViewBinderProvider<?> provider = (ViewBinderProvider<?>) this;

			for (int k = 0; k < this.flipper.getChildCount(); k++)
				this.views[k] = provider.createBinder(this.flipper.getChildAt(k));
		}
		else {
			for (int k = 0; k < this.flipper.getChildCount(); k++) {
				this.views[k] = this.flipper.getChildAt(k);
			}
		}

		this.prevInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_prev_i);
		this.prevOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_prev_o);
		this.nextInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_next_i);
		this.nextOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_next_o);

		this.prevInAnimation.setDuration(slideDuration);
		this.prevOutAnimation.setDuration(slideDuration);
		this.nextInAnimation.setDuration(slideDuration);
		this.nextOutAnimation.setDuration(slideDuration);

		// Each slide plays exactly one out-animation, so listening only to these gives one start
		// event and one end event per slide.
		this.nextOutAnimation.setAnimationListener(this.animationListener);
		this.prevOutAnimation.setAnimationListener(this.animationListener);

		this.slots = 1;

		this.indicator.updateArrows(false, false);
	}

	/**
	 * Starts the flip animation only; offset changes later, when the out-animation ends and
	 * finishSlide runs.
	 */
	boolean slide(Direction rel) {
		boolean started = !this.animating && this.canSlide(rel);

		if ( started ) {
			switch (rel) {
			default:
				started = false;
				break;
			case PREV:
				this.flipper.setInAnimation(this.prevInAnimation);
				this.flipper.setOutAnimation(this.prevOutAnimation);
				this.flipper.showPrevious();
				break;
			case NEXT:
				this.flipper.setInAnimation(this.nextInAnimation);
				this.flipper.setOutAnimation(this.nextOutAnimation);
				this.flipper.showNext();
				break;
			}
		}

		return started;
	}

	void finishSlide(Direction rel) {
		this.animating = false;
		// PREV moves back one slot, NEXT moves forward one slot
		this.offset = this.offset + (rel.ordinal() - 1);

		this.updateIndicator();
	}

	void startSlide(Direction rel) {
		this.animating = true;
	}

	/**
	 * Jumps without animation and without the canSlide check; with 3 pages, offset 4 displays
	 * child 1.
	 */
	void setOffset(int offset) {
		this.offset = offset;

		this.flipper.setDisplayedChild(offset % this.views.length);

		this.updateIndicator();
	}

	final Widget getPage(int offset) {
		return (Widget) this.views[offset % this.views.length];
	}

	final Widget getAdjacentPage(Direction rel) {
		// Adding the page count keeps the index non-negative: offset 0 with PREV and 3 pages gives
		// (0 - 1 + 3) % 3 = 2.
		return (Widget) this.views[(this.offset + rel.ordinal() - 1 + this.views.length) % this.views.length];
	}

	private void updateIndicator() {
		this.indicator.setArrowsVisible(this.canSlide(Direction.PREV), this.canSlide(Direction.NEXT));
	}


	class SimpleFlipAnimationListener extends AnimationEndListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			if ( animation == AbstractFlipActivity.this.nextOutAnimation )
				AbstractFlipActivity.this.finishSlide(Direction.NEXT);

			if ( animation == AbstractFlipActivity.this.prevOutAnimation )
				AbstractFlipActivity.this.finishSlide(Direction.PREV);
		}

		@Override
		public void onAnimationStart(Animation animation) {
			if ( animation == AbstractFlipActivity.this.nextOutAnimation )
				AbstractFlipActivity.this.startSlide(Direction.NEXT);

			if ( animation == AbstractFlipActivity.this.prevOutAnimation )
				AbstractFlipActivity.this.startSlide(Direction.PREV);
		}

	}

}
