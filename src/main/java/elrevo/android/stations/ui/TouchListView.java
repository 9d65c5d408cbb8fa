/*
 * A ListView that lets the user drag rows by a handle view to a new position, and can also remove
 * rows by a fling or a sideways slide. onInterceptTouchEvent starts a drag when a down lands on a
 * row's handle: it copies the row into a bitmap shown in a floating window. onTouchEvent then
 * moves that window, reports changes of the prospective position, resizes rows to open a gap and
 * auto-scrolls near the edges; on up or cancel it removes the row or reports the drop. Drag state
 * lives in fields shared by both touch methods and is torn down by stopDrag and resetItems.
 */
package elrevo.android.stations.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import elrevo.android.stations.R;
import elrevo.android.stations.ResourceIds;

public class TouchListView extends ListView {
    /**
     * Receives the adapter position the drag started at and the one it ended at; it is only called
     * when the end position lies within 0..getCount()-1.
     */
    public interface DropListener {
        void onDrop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int where);
    }

    /**
     * Called with the old and new prospective drop positions each time they differ, and also on a
     * down event during a drag.
     */
    public interface DragListener {
        void onDrag(int from, int to);
    }

    private DropListener dropListener;

    private RemoveListener removeListener;

    private DragListener dragListener;

    // 0 = remove by fling, 1 = remove by sliding right, 2 = remove by sliding left
    private int removeMode = -1;

    /**
     * Scratch rectangle reused by the fling, handle and child hit tests so that no event allocates
     * one; its contents are only meaningful right after they are filled.
     */
    private final Rect tempRect = new Rect();

    /**
     * The row snapshot shown by dragView, kept so that stopDrag can recycle it.
     */
    private Bitmap dragBitmap;

    /**
     * System touch slop in pixels, used to set the first auto-scroll bounds just around the touch
     * point.
     */
    private final int touchSlop;

    /**
     * Height every draggable row is set back to; stays -1 without attributes, and is 0 when the
     * attribute is absent.
     */
    private int itemHeight = -1;

    /**
     * Height of the row that marks the drop gap; it defaults to itemHeight.
     */
    private int spacerHeight = -1;

    /**
     * Floating image of the dragged row; it is non-null while a drag is in progress, and the touch
     * code tests it for that.
     */
    private ImageView dragView;

    private WindowManager windowManager;

    private WindowManager.LayoutParams windowParams;

    /**
     * Adapter position of the dragged row, fixed when the drag starts.
     */
    private int dragPosition;

    /**
     * Adapter position the row would be dropped at now.
     */
    private int currentPosition;

    /**
     * Distance from the row's top to the touch point, so the floating copy keeps the same grip on
     * the row as the finger moves.
     */
    private int touchOffsetY;

    /**
     * Screen y minus list y at the touch; it converts list coordinates into the window y of the
     * floating view.
     */
    private int rawOffsetY;

    /**
     * Id of the handle view inside each row; rows without such a view are not draggable.
     */
    private int dragHandleId = -1;

    /**
     * Y positions in list coordinates above upperBound or below lowerBound start auto-scrolling.
     */
    private int upperBound;

    private int lowerBound;

    /**
     * List height captured when the drag starts.
     */
    private int listHeight;

    private GestureDetector gestureDetector;

    private int dragBackground = 0;

    public TouchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Without attributes the fields keep their defaults, so removeMode stays -1 and no slide
        // removal applies.
        if (null != attrs) {
            TypedArray a;

            a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.TouchListView, 0, 0);

            itemHeight = a.getDimensionPixelSize(R.styleable.TouchListView_touchItemHeight, 0);
            spacerHeight = a.getDimensionPixelSize(R.styleable.TouchListView_touchSpacerHeight, itemHeight);
            dragHandleId = a.getResourceId(R.styleable.TouchListView_touchDragHandle, -1);
            dragBackground = a.getColor(R.styleable.TouchListView_touchDragBackground, Color.TRANSPARENT);
            removeMode = a.getInt(R.styleable.TouchListView_touchRemoveMode, -1);

            // The TypedArray is recycled once the last value has been read, so that it can be
            // reused.
            a.recycle();
        }
    }

    public TouchListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public final void addFooterView(View v) {
        // Footers are refused only in the slide-remove modes 1 and 2; modes 0 and -1 allow them.
        if (removeMode == 2 || removeMode == 1) {
            throw new RuntimeException("Footers are not supported with TouchListView in conjunction with remove_mode");
        }

        super.addFooterView(v);
    }

    @Override
    public final void addFooterView(View v, Object data, boolean isSelectable) {
        if (removeMode == 2 || removeMode == 1) {
            throw new RuntimeException("Footers are not supported with TouchListView in conjunction with remove_mode");
        }

        super.addFooterView(v, data, isSelectable);
    }

    @Override
    public final void addHeaderView(View v) {
        throw new RuntimeException("Headers are not supported with TouchListView");
    }

    @Override
    public final void addHeaderView(View v, Object data, boolean isSelectable) {
        throw new RuntimeException("Headers are not supported with TouchListView");
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The fling detector is created lazily, on the first intercepted event after a remove
        // listener is set in mode 0, and then kept.
        if (removeListener != null && gestureDetector == null && removeMode == 0) {
            gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (dragView != null) {
                        // A rightward fling faster than 1000 px/s that ends beyond two thirds of
                        // the drag view's right edge removes the row; with r.right 600, the
                        // release must be at x > 400.
                        if (velocityX > 1000) {
                            Rect r = tempRect;

                            dragView.getDrawingRect(r);

                            if (e2.getX() > r.right * 2 / 3) {
                                // fast fling right with release near the right 
                                // edge of the drag view
                                stopDrag();
                                // stopDrag runs first so the floating view is gone, then the
                                // listener removes the row, then resetItems(true) rebuilds the
                                // rows from the adapter.
                                removeListener.remove(dragPosition);
                                resetItems(true);
                                return true;
                            }
                        }
                        // flinging while dragging should have no effect
                        return true;
                    }
                    // Outside a drag a fling is not consumed.
                    return false;
                }
            });
        }

        // Drags are only started when a drag or drop listener is set.
        if (dragListener != null || dropListener != null) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int x = (int) ev.getX();
                int y = (int) ev.getY();

                int itemnum = pointToPosition(x, y);
                if (itemnum == AdapterView.INVALID_POSITION) {
                    break;
                }

                // pointToPosition gives an adapter position; subtracting the first visible
                // position turns it into a child index.
                View item = getChildAt(itemnum - getFirstVisiblePosition());

                if (isDraggable(item)) {
                    touchOffsetY = y - item.getTop();
                    rawOffsetY = (int) ev.getRawY() - y;

                    View dragger = item.findViewById(dragHandleId);

                    Rect r = tempRect;

                    r.left = dragger.getLeft();
                    r.right = dragger.getRight();
                    r.top = dragger.getTop();
                    r.bottom = dragger.getBottom();

                    // The touch x is tested against the handle's left and right edges, as reported
                    // in the handle's parent coordinates; the vertical check is already done by
                    // the row hit.
                    if (r.left < x && x < r.right) {
                        // The drawing cache makes getDrawingCache return a bitmap of the row, and
                        // createBitmap copies it before the cache is turned off.
                        item.setDrawingCacheEnabled(true);

                        Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());

                        // The copy is made, so the row drops its cache again.
                        item.setDrawingCacheEnabled(false);

                        Rect listBounds = new Rect();

                        // The list's left edge on screen becomes the window x of the floating
                        // view.
                        getGlobalVisibleRect(listBounds, null);

                        startDrag(bitmap, listBounds.left, y);

                        currentPosition = itemnum;
                        dragPosition = currentPosition;

                        listHeight = getHeight();

                        int touchSlop = this.touchSlop;

                        // The bounds start one slop away from the touch or at the thirds,
                        // whichever lies further out; with height 900, y 200 and slop 16, upper =
                        // min(184, 300) = 184 and lower = max(216, 600) = 600.
                        upperBound = Math.min(y - touchSlop, listHeight / 3);
                        lowerBound = Math.max(y + touchSlop, listHeight * 2 / 3);
                        // Returning false leaves the down event to normal dispatch; the drag
                        // carries on in onTouchEvent now that dragView is set.
                        return false;
                    }

                    // The touch hit the row but not its handle, so no drag starts.
                    dragView = null;
                }
                break;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector sees every event, so a fling during a drag can remove the row.
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(ev);
        }

        // While dragging, every event is consumed here and none reaches ListView's own scrolling.
        if ((dragListener != null || dropListener != null) && dragView != null) {
            int action = ev.getAction();

            switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                Rect r = tempRect;

                // The drawing rect is read before stopDrag clears dragView.
                dragView.getDrawingRect(r);
                stopDrag();

                // Mode 1 removes when the release lies right of three quarters of the view width;
                // with left 0 and width 800 that is x > 600. Mode 2 removes when x < 200.
                if (removeMode == 1 && ev.getX() > r.left + r.width() * 3 / 4) {
                    if (removeListener != null) {
                        removeListener.remove(dragPosition);
                    }
                    resetItems(true);
                } else if (removeMode == 2 && ev.getX() < r.left + r.width() / 4) {
                    if (removeListener != null) {
                        removeListener.remove(dragPosition);
                    }
                    resetItems(true);
                } else {
                    // A drop is only reported for a valid adapter position; resetItems(false)
                    // restores row sizes without rebuilding the adapter.
                    if (dropListener != null && currentPosition >= 0 && currentPosition < getCount()) {
                        dropListener.onDrop(dragPosition, currentPosition);
                    }

                    resetItems(false);
                }

                break;

            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int x = (int) ev.getX();
                int y = (int) ev.getY();

                // The floating view follows the finger even when no drop position is found.
                moveDragView(x, y);

                // This is -1 when y is over no row and not above the top; the spacing and
                // scrolling are then left unchanged.
                int itemnum = getDropPosition(y);

                if (itemnum >= 0) {
                    // The listener is called before currentPosition is updated, so it gets the old
                    // and the new position.
                    if (action == MotionEvent.ACTION_DOWN || itemnum != currentPosition) {
                        if (dragListener != null) {
                            dragListener.onDrag(currentPosition, itemnum);
                        }

                        currentPosition = itemnum;

                        updateSpacing();
                    }

                    int speed = 0;

                    updateScrollBounds(y);

                    // Past the midpoint between lowerBound and the bottom the list scrolls 16 px
                    // per event, otherwise 4; with height 900 and lower 600, y > 750 gives 16 and
                    // 601..750 gives 4. The upper band mirrors this with -16 and -4.
                    if (y > lowerBound) {
                        // scroll the list up a bit
                        speed = y > (listHeight + lowerBound) / 2 ? 16 : 4;
                    } else if (y < upperBound) {
                        // scroll the list down a bit
                        speed = y < upperBound / 2 ? -16 : -4;
                    }

                    if (speed != 0) {
                        // The row at mid height serves as the reference for the scroll.
                        int ref = pointToPosition(0, listHeight / 2);

                        if (ref == AdapterView.INVALID_POSITION) {
                            //we hit a divider or an invisible view, check
                            //somewhere else
                            ref = pointToPosition(0, listHeight / 2 + getDividerHeight() + 64);
                        }

                        // ViewGroup.getChildAt returns null for an index out of range, so an
                        // invalid ref ends up in the null check below.
                        View view = getChildAt(ref - getFirstVisiblePosition());

                        if (view != null) {
                            int pos = view.getTop();

                            // The reference row is kept but its top moves by speed, which scrolls
                            // the list by that many pixels.
                            setSelectionFromTop(ref, pos - speed);
                        }
                    }
                }
                break;
            }

            return true;
        }

        return super.onTouchEvent(ev);
    }

    public void setDragListener(DragListener l) {
        dragListener = l;
    }

    /**
     * Sets the listener notified when a dragged item is dropped.
     *
     * @param l The drop listener.
     */
    public void setDropListener(DropListener l) {
        dropListener = l;
    }

    /**
     * A remove listener receives a callback when an item has been removed
     * with the drag-to-remove feature.
     *
     * @param l The remove listener.
     */
    public void setRemoveListener(RemoveListener l) {
        removeListener = l;
    }

    /**
     * Tests if a view is draggable.
     * @param view The view to test.
     *
     * @return {@code true} if the view is draggable, {@code false} otherwise.
     */
    protected boolean isDraggable(View view) {
        return view.findViewById(dragHandleId) != null;
    }

    /**
     * Once the finger leaves the band near the starting touch, the bounds return to the thirds;
     * for example upper goes from 184 to 300 when y reaches 300.
     */
    private void updateScrollBounds(int y) {
        int listHeight = this.listHeight;

        if (y >= listHeight / 3) {
            upperBound = listHeight / 3;
        }

        if (y <= listHeight * 2 / 3) {
            lowerBound = listHeight * 2 / 3;
        }
    }

    /* Adjust visibility and appearance of views
     * depending on where the item would be dropped.  */
    private void updateSpacing() {
        // Child index that gets the spacer; when the target lies below the dragged row it moves
        // one further, because the dragged row still takes a slot above it.
        int childNum = currentPosition - getFirstVisiblePosition();

        if (currentPosition > dragPosition) {
            childNum++;
        }

        View first = getChildAt(dragPosition - getFirstVisiblePosition());

        for (int i = 0;; i++) {
            View child = getChildAt(i);

            if (child == null) {
                // Break if we have reached the end of the visible views.
                break;
            }

            int height = itemHeight;
            int visibility = View.VISIBLE;

            // The dragged row is made invisible while it sits over its own position; otherwise it
            // shrinks to 1 px.
            if (child.equals(first)) {
                if (currentPosition == dragPosition) {
                    // A hidden view still occupies space in the list,
                    // but we want it to appear gone.
                    visibility = View.INVISIBLE;
                } else {
                    // Set dragged item height to one pixel.
                    height = 1;
                }
            } else if (i == childNum && currentPosition < getCount() - 1) {
                // Set empty view height.
                height = spacerHeight;
            }

            // Only adjust draggable views.
            if (isDraggable(child)) {
                ViewGroup.LayoutParams params = child.getLayoutParams();
                params.height = height;
                child.setLayoutParams(params);
                child.setVisibility(visibility);
            }
        }
    }

    /* Move the drag view */
    private void moveDragView(int x, int y) {
        // Mode 1 fades the copy as the finger passes the middle toward the right: alpha = (width -
        // x) / (width / 2), so width 600 and x 450 give 150/300 = 0.5. Mode 2 mirrors this, so x
        // 75 gives 75/300 = 0.25.
        if (removeMode == 1) {
            float alpha = 1.0f;
            int width = dragView.getWidth();

            if (x > width / 2) {
                alpha = ((float) (width - x)) / (width / 2);
            }

            windowParams.alpha = alpha;
        } else if (removeMode == 2) {
            float alpha = 1.0f;
            int width = dragView.getWidth();

            if (x < width / 2) {
                alpha = ((float) x) / (width / 2);
            }

            windowParams.alpha = alpha;
        }

        // List y minus the grip offset plus the raw offset gives the screen y of the row's top.
        windowParams.y = y - touchOffsetY + rawOffsetY;
        windowManager.updateViewLayout(dragView, windowParams);
    }

    /* Get the position to drop the item at */
    private int getDropPosition(int y) {
        // The hit test is made half a row above the floating row's top; with y 300, touchOffsetY
        // 20 and itemHeight 80, adjustedY = 240. A hit at or above dragPosition counts one lower
        // (dragPosition 5, hit 3 gives 4), and a point above the list gives 0.
        int adjustedY = y - touchOffsetY - itemHeight / 2;
        int pos = findChildPosition(0, adjustedY);

        if (pos >= 0) {
            if (pos <= dragPosition) {
                pos += 1;
            }
        } else if (adjustedY < 0) {
            pos = 0;
        }

        return pos;
    }

    /**
     * Children are scanned from last to first; the result is the adapter position of the first
     * child whose hit rect holds the point, or -1 if there is none.
     */
    private int findChildPosition(int x, int y) {
        final Rect frame = tempRect;
        final int count = getChildCount();

        for (int i = count - 1; i >= 0; i--) {
            final View child = getChildAt(i);
            child.getHitRect(frame);

            if (frame.contains(x, y)) {
                return getFirstVisiblePosition() + i;
            }
        }

        return -1;
    }

    /**
     * Any earlier floating view is removed first. Top-left gravity makes x and y absolute, the
     * not-touchable and not-focusable flags keep touches going to the list, and TRANSLUCENT allows
     * the alpha fading.
     */
    private void startDrag(Bitmap bitmap, int x, int y) {
        stopDrag();

        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowParams.x = x;
        windowParams.y = y - touchOffsetY + rawOffsetY;

        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;

        ImageView view = new ImageView(getContext());

        view.setBackgroundColor(dragBackground);
        view.setImageBitmap(bitmap);

        dragBitmap = bitmap;

        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(view, windowParams);

        dragView = view;
    }

    private void stopDrag() {
        if (dragView != null) {
            // The floating window is removed, and its image is cleared before the bitmap is
            // recycled, so the ImageView no longer holds a recycled bitmap.
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

            wm.removeView(dragView);
            dragView.setImageDrawable(null);
            dragView = null;
        }

        if (dragBitmap != null) {
            dragBitmap.recycle();
            dragBitmap = null;
        }
    }

    /**
     * Restores size and visibility for all list items
     */
    private void resetItems(boolean deletion) {
        View view;

        // Reset the item views
        for (int i = 0;; i++) {
            view = getChildAt(i);

            if (view == null) {
                if (deletion) {
                    // refresh data view
                    int position = getFirstVisiblePosition();
                    int y = getChildAt(0).getTop();

                    // Setting the same adapter again makes the list rebuild its rows from the
                    // changed data, and setSelectionFromTop restores the scroll.
                    setAdapter(getAdapter());
                    setSelectionFromTop(position, y);
                }

                // Request re-layout since we changed the visibility of some views.
                layoutChildren();

                view = getChildAt(i);

                if (view == null) {
                    break;
                }
            }

            // Only reset draggable items.
            if (isDraggable(view)) {
                ViewGroup.LayoutParams params = view.getLayoutParams();

                params.height = itemHeight;
                view.setLayoutParams(params);
                view.setVisibility(View.VISIBLE);
            }
        }
    }
}
