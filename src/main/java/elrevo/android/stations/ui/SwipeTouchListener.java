/*
 * Turns fling gestures on a view into swipe directions for an OnSwipeListener. onTouch feeds each
 * event to a GestureDetector, whose GestureListener examines flings. A fling must pass the minimum
 * velocity and the minimum distance on at least one axis, and its angle then classes it as
 * horizontal or vertical. The listener's answer becomes the touch result.
 */
package elrevo.android.stations.ui;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import elrevo.logging.Logger;

public class SwipeTouchListener implements View.OnTouchListener
{
	static final Logger LOG = Logger.get();

	public enum SwipeDirection {
		SWIPE_NONE, SWIPE_UP, SWIPE_DOWN, SWIPE_LEFT, SWIPE_RIGHT
	}

	interface OnSwipeListener
	{
		boolean onSwipe(SwipeDirection direction, float velocity);
	}

	private final GestureDetector gestureDetector;
	private final GestureListener gestureListener = new GestureListener();
	private final OnSwipeListener swipeListener;
	/**
	 * These thresholds use the units of MotionEvent coordinates and GestureDetector velocities:
	 * pixels, and pixels per second.
	 */
	private int swipeMinDistance = 50;
	private int swipeMinVelocity = 100;

	public SwipeTouchListener(final Activity context,
			final OnSwipeListener swipeListener)
	{
		this.gestureDetector = new GestureDetector(context, this.gestureListener);
		this.swipeListener = swipeListener;
	}

	public int getSwipeMinDistance()
	{
		return this.swipeMinDistance;
	}

	public int getSwipeMinVelocity()
	{
		return this.swipeMinVelocity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return this.gestureDetector.onTouchEvent(event);
	}

	public void setSwipeMinDistance(final int distance)
	{
		this.swipeMinDistance = distance;
	}

	public void setSwipeMinVelocity(final int velocity)
	{
		this.swipeMinVelocity = velocity;
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onFling(final MotionEvent e1, final MotionEvent e2,
				final float velocityX, final float velocityY)
		{
			boolean result = false;

			LOG.debug("e1 = %s, e2 = %s, vX = %s, vY = %s", e1, e2, velocityX, velocityY);

			final float dx = Math.abs(e1.getX() - e2.getX());
			final float dy = Math.abs(e1.getY() - e2.getY());

			final float vX = Math.abs(velocityX);
			final float vY = Math.abs(velocityY);

			// A fling is dropped only when it is slow on both axes. For example, vX 50 and vY 200
			// pass this check, so a shallow fling can still report LEFT with velocity 50.
			if ((vX < SwipeTouchListener.this.swipeMinVelocity) && (vY < SwipeTouchListener.this.swipeMinVelocity)) {
				return false;
			}
			if ((dx < SwipeTouchListener.this.swipeMinDistance) && (dy < SwipeTouchListener.this.swipeMinDistance)) {
				return false;
			}

			// With dx 0, dy / dx is infinity and atan gives pi/2, which counts as vertical. The
			// distance check has already ruled out dx and dy both being 0. As an example, dx 100
			// and dy 50 give about 0.46, under pi/4 (about 0.785), so that fling is horizontal.
			final double angle = Math.atan(dy / dx);

			LOG.debug("SWIPE: dx = %s, dy = %s, tan = %s, angle = %s", dx, dy, dy / dx, angle);

			// below 45 degrees the swipe counts as horizontal
			if (angle < Math.PI / 4) {
				if (e1.getX() > e2.getX()) {
					result = SwipeTouchListener.this.swipeListener.onSwipe(SwipeDirection.SWIPE_LEFT, vX);
				} else {
					result = SwipeTouchListener.this.swipeListener.onSwipe(SwipeDirection.SWIPE_RIGHT, vX);
				}
			} else if ((vY > SwipeTouchListener.this.swipeMinVelocity) && (dy > SwipeTouchListener.this.swipeMinDistance)) {
				if (e1.getY() > e2.getY()) {
					result = SwipeTouchListener.this.swipeListener.onSwipe(SwipeDirection.SWIPE_UP, vY);
				} else {
					result = SwipeTouchListener.this.swipeListener.onSwipe(SwipeDirection.SWIPE_DOWN, vY);
				}
			}

			return result;
		}
	}
}
