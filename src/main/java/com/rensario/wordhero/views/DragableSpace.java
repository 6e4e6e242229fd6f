/*
 * Turns a row of child views into horizontally swipeable screens of equal width. onLayout places
 * the children side by side, and onInterceptTouchEvent takes over a gesture once it becomes a
 * mostly horizontal drag. onTouchEvent then scrolls the content with the finger, kept within the
 * children's total span. On release, a fast fling moves one screen and a slower drag settles on
 * the nearest screen, animated through the Scroller and applied frame by frame in computeScroll.
 * scrollOffset, currentScreen and touchState are the state these methods share.
 */
package com.rensario.wordhero.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class DragableSpace extends ViewGroup {
    private VelocityTracker velocityTracker;
    private Scroller scroller;

    private float lastTouchX, lastTouchY;
    /**
     * Cached horizontal scroll position that clamping and snapping read. It is refreshed after
     * every onTouchEvent, in onMeasure and on each computeScroll frame, so it only lags getScrollX
     * between those points.
     */
    private int scrollOffset = 0;

    /**
     * Index of the screen last chosen by snapToScreen or setToScreen. onMeasure scrolls back to
     * currentScreen * width, and a fling moves one screen away from it.
     */
    private int currentScreen = 0;

    // 0 = resting, 1 = horizontal scrolling in progress
    private int touchState = 0;
    /**
     * Distance in pixels a finger must travel before a move counts as a drag rather than a tap.
     */
    private int touchSlop = 0;

    public DragableSpace(Context context) {
        super(context);

        scroller = new Scroller(context);

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    public DragableSpace(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        scroller = new Scroller(context);

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        touchSlop = configuration.getScaledTouchSlop();

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        currentScreen = 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = false;

        final int action = event.getAction();

        // Once a horizontal scroll is under way, every further move is claimed at once so
        // onTouchEvent receives it without the slop test.
        if ((action == MotionEvent.ACTION_MOVE) && (touchState != 0)) {
            return true;
        }

        float x = event.getX();
        float y = event.getY();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            lastTouchX = x;
            lastTouchY = y;
            // If a snap animation is still running, a new touch down is intercepted at once so the
            // user can catch the moving content. Otherwise the down goes to the child.
            touchState = scroller.isFinished() ? 0 : 1;
            break;

        case MotionEvent.ACTION_MOVE:
            final int xDiff = (int) Math.abs(x - lastTouchX);
            final int yDiff = (int) Math.abs(y - lastTouchY);
            boolean xMoved = xDiff > touchSlop;
            boolean yMoved = yDiff > touchSlop;

            // Intercept only mostly horizontal motion. With slop 16, a move of dx 20 and dy 10
            // starts scrolling; dx 20 and dy 20 leaves the gesture with the child.
            if (xMoved && (!yMoved)) {
                touchState = 1;
            }
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            touchState = 0;
            break;

        default:
            break;
        }

        intercept = touchState != 0;

        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is created on the first event of a gesture and released on up or cancel, so
        // each gesture measures its own velocity.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        final int action = event.getAction();
        final float x = event.getX();

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            lastTouchX = x;
            break;

        case MotionEvent.ACTION_MOVE:
            // deltaX is positive when the finger moves left, which scrolls toward later screens.
            int deltaX = (int) (lastTouchX - x);
            lastTouchX = x;

            if (deltaX < 0) {
                // Scrolling back is clamped at 0: at offset 30 a delta of -50 becomes
                // scrollBy(-30).
                if (scrollOffset > 0) {
                    scrollBy(Math.max(-scrollOffset, deltaX), 0);
                }
            } else if (deltaX > 0) {
                // Remaining room is the last child's right edge minus offset minus view width.
                // With three 480-px screens at offset 480: 1440 - 480 - 480 = 480. This needs at
                // least one child.
                int availableToScroll = getChildAt(getChildCount() - 1).getRight() - scrollOffset
                        - getWidth();

                if (availableToScroll > 0) {
                    scrollBy(Math.min(availableToScroll, deltaX), 0);
                }
            }
            break;

        case MotionEvent.ACTION_CANCEL:
            // A cancelled drag settles on the nearest screen, and its movement is not kept for
            // the next fling.
            snapToDestination();
            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            touchState = 0;
            break;

        case MotionEvent.ACTION_UP:

            final VelocityTracker vTracker = velocityTracker;
            // Velocity in pixels per second, compared with ±1000 below.
            vTracker.computeCurrentVelocity(1000);
            int velocityX = (int) vTracker.getXVelocity();

            // A fling faster than 1000 px/s moves exactly one screen from currentScreen, however
            // far the finger dragged. Positive velocity (finger moving right) goes back a screen,
            // and the index bounds stop it at the ends.
            if ((velocityX > 1000) && (currentScreen > 0)) {
                snapToScreen(currentScreen - 1);
            } else if ((velocityX < -1000) && (currentScreen < getChildCount() - 1)) {
                snapToScreen(currentScreen + 1);
            } else {
                snapToDestination();
            }

            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }

            touchState = 0;
            break;
        }

        // Keeps the cache in step with the scrollBy calls above before the next event reads it.
        scrollOffset = getScrollX();
        return true;
    }

    private void snapToDestination() {
        final int screenWidth = getWidth();
        // Rounds to the nearest screen: with width 480 and offset 700, (700 + 240) / 480 = 1.
        final int whichScreen = (scrollOffset + (screenWidth / 2)) / screenWidth;

        snapToScreen(whichScreen);
    }

    public void snapToScreen(int whichScreen) {
        currentScreen = whichScreen;

        // Distance from the cached offset to the target screen's left edge. The duration is 2 ms
        // per pixel, so 240 px animates over 480 ms. Nothing moves until computeScroll runs on the
        // redraw that invalidate requests.
        final int delta = (whichScreen * getWidth()) - scrollOffset;
        scroller.startScroll(scrollOffset, 0, delta, 0, Math.abs(delta) * 2);
        invalidate();
    }

    public void setToScreen(int whichScreen) {
        currentScreen = whichScreen;

        final int newX = whichScreen * getWidth();
        // A zero-distance scroll that starts at the target x, so the next computeScroll jumps
        // there with no visible animation.
        scroller.startScroll(newX, 0, 0, 0, 10);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are placed left to right from x 0 at their measured sizes. GONE children take
        // no space, so later screens shift left.
        int childLeft = 0;
        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            if (child.getVisibility() != View.GONE) {
                final int childWidth = child.getMeasuredWidth();
                child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
                childLeft += childWidth;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            // Each child gets the parent's own specs, so with an exact width every screen matches
            // getWidth, which the snap arithmetic relies on.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }

        // Realigns onto currentScreen whenever measuring runs, for example after a size change, so
        // a snapped screen stays in place.
        scrollTo(currentScreen * width, 0);
        scrollOffset = getScrollX();
    }

    @Override
    public void computeScroll() {
        // While the animation runs, each frame moves to the scroller's x, updates the cache and
        // asks for another frame. It stops once computeScrollOffset returns false.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrX();
            scrollTo(scrollOffset, 0);
            postInvalidate();
        }
    }
}
