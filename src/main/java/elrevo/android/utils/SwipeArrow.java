/*
 * Builds one of two arrow images, previous at position 0 or next at position 1, adds it to a
 * parent layout and switches its visibility. Both bitmaps are decoded once, when the class is
 * initialised, from PNG resources found beside SwipeIndicator, so a missing or unreadable file
 * makes class loading fail. Fade-in and fade-out animations are loaded and given listeners that
 * leave the image visible or invisible when they end, and setDuration changes both at once.
 */
package elrevo.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import elrevo.logging.Logger;

import java.io.IOException;
import java.io.InputStream;

class SwipeArrow {

	/**
	 * INVISIBLE rather than GONE keeps the arrow's space in the layout, so hiding one arrow does
	 * not shift the label or the other arrow.
	 */
	static int toVisibility(final boolean enabled) {
		return enabled ? View.VISIBLE : View.INVISIBLE;
	}

	// loads a PNG bundled next to SwipeIndicator on the classpath
	private static Bitmap loadBitmap(final String name) {
		final String path = name + ".png";
		final InputStream is = SwipeIndicator.class.getResourceAsStream(path);

		if (is == null) {
			// This runs while the static bitmaps array is being built, so the error surfaces as a
			// class initialisation failure.
			throw new ExceptionInInitializerError(path);
		}

		try {
			final byte[] b = org.apache.commons.io.IOUtils.toByteArray(is);

			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} catch (final IOException x) {
			throw new ExceptionInInitializerError(x);
		} finally {
			org.apache.commons.io.IOUtils.closeQuietly(is);
		}
	}

	private static final Logger log = Logger.get();

	/**
	 * The array order fixes the meaning of a position: 0 is the previous arrow and 1 is the next
	 * arrow.
	 */
	private static final Bitmap bitmaps[] = {
			loadBitmap("swipe_prev"),
			loadBitmap("swipe_next"),
	};

	private final int index;

	private final ImageView image;
	private final Animation fadeIn;
	private final Animation fadeOut;

	/**
	 * A position outside 0..1 fails at the bitmap lookup with an array index error before the
	 * switch is reached.
	 */
	SwipeArrow(final ViewGroup parent, final int position) {
		this.index = position;
		this.image = new ImageView(parent.getContext());

		this.image.setImageBitmap(bitmaps[position]);
		this.image.setAdjustViewBounds(true);

		// 32 by 32 is only the starting size, because SwipeIndicator.onLayout resizes both arrows
		// through setSize on every layout.
		final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(32, 32);

		switch (position) {
			case 0:
				p.setMargins(4, 0, 2, 0);
				break;
			case 1:
				p.setMargins(2, 0, 0, 0);
				break;
			default:
				throw new IllegalArgumentException();
		}

		p.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

		parent.addView(this.image, p);

		this.fadeIn = AnimationUtils.loadAnimation(parent.getContext(), android.R.anim.fade_in);
		this.fadeOut = AnimationUtils.loadAnimation(parent.getContext(), android.R.anim.fade_out);

		this.fadeIn.setAnimationListener(new AnimationEndListener() {

			@Override
			public void onAnimationEnd(final Animation animation) {
				setShown(true);
			}
		});
		this.fadeOut.setAnimationListener(new AnimationEndListener() {

			@Override
			public void onAnimationEnd(final Animation animation) {
				setShown(false);
			}
		});
	}

	void setDuration(final int duration) {
		this.fadeIn.setDuration(duration);
		this.fadeOut.setDuration(duration);
	}

	void setSize(final int width, final int height) {
		// Edits the existing layout params in place without requesting a layout, so the new size
		// takes effect only at the next measure pass.
		this.image.getLayoutParams().width = width;
		this.image.getLayoutParams().height = height;
	}

	void setShown(final boolean visible) {
		log.debug("show[%s] = %s", this.index, visible);

		this.image.setVisibility(toVisibility(visible));
	}

}
