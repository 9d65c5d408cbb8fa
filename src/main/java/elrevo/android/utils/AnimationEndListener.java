/*
 * Base listener whose start and repeat callbacks do nothing, so subclasses implement only
 * onAnimationEnd.
 */
package elrevo.android.utils;

import android.view.animation.Animation;

/**
 * An animation listener for those who only need the end of an animation.
 */
public abstract class AnimationEndListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(final Animation animation) {
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
	}
}
