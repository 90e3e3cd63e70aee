/*
 * Turns a WebView into a nested-scrolling child: vertical drags and flings are offered to a
 * cooperating ancestor through a NestedScrollingChildHelper, while every touch event still goes to
 * WebView's own handling so the page keeps scrolling itself. onInterceptTouchEvent and
 * onTouchEvent share the drag state (lastMotionY, activePointerId, dragging, nestedYOffset and the
 * velocity tracker) and follow one sequence per gesture. A down starts a vertical nested scroll.
 * Each move first offers the delta to the parent as a pre-scroll and then reports the rest as a
 * nested scroll. Up or cancel either flings, springs back within the scroll range, or just ends
 * the drag; ending the drag recycles the tracker and stops the nested scroll.
 */
package com.obralix.videodownloader.ui.tab_tab;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.webkit.WebView;

/**
 * Implements NestedScrollingParent only to answer getNestedScrollAxes with 0, which makes the
 * nested-axes test in onInterceptTouchEvent always pass.
 */
public class NestedScrollWebView extends WebView implements NestedScrollingChild, NestedScrollingParent {
    /**
     * Created lazily and recycled at the end of each drag, so it can be null between gestures;
     * every use goes through ensure, reset or a null check.
     */
    private VelocityTracker velocityTracker;
    /**
     * Drives flings and the spring back to the range 0..getScrollRange().
     */
    private ScrollerCompat scroller;
    private int touchSlop, lastMotionY, minimumVelocity, maximumVelocity;
    /**
     * Running sum of how far the nested parent has shifted this view in the window since the last
     * down. It is added to the copied events so the velocity tracker sees positions as if the view
     * had stayed still.
     */
    private int nestedYOffset;
    /**
     * Filled by the helper on each nested dispatch; index 1 is the vertical shift of this view in
     * its window caused by the parent.
     */
    private final int[] scrollOffset = new int[2];
    /**
     * Filled by dispatchNestedPreScroll; index 1 is how many pixels of the vertical delta the
     * parent took before this view scrolls.
     */
    private final int[] scrollConsumed = new int[2];
    private boolean dragging = false;

    // NestedScrollingChildHelper
    private NestedScrollingChildHelper childHelper;

    // ID of the active pointer. This is used to retain consistency during drags/flings if multiple pointers are used.
    private int activePointerId = -1;

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        // Uses the platform WebView style as the default, so inflating from XML styles this view
        // like a plain WebView.
        this(context, attrs, android.R.attr.webViewStyle);
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Turns off the edge glow and overscroll effects; the overscroll handling that remains is
        // springBack on the scroller.
        setOverScrollMode(OVER_SCROLL_NEVER);
        initScroller();


        childHelper = new NestedScrollingChildHelper(this);
        // Must be enabled before the first touch, otherwise the helper's startNestedScroll finds
        // no parent and every dispatch returns false.
        setNestedScrollingEnabled(true);
    }

    private void initScroller() {
        scroller = ScrollerCompat.create(getContext(), null);

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Slop and the two fling velocities are scaled for screen density, so the thresholds stay
        // the same physical size on every device.
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once a drag is under way, further moves are claimed at once without running the switch.
        if (ev.getAction() == MotionEvent.ACTION_MOVE && dragging) return true;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                final int y = (int) ev.getY();
                lastMotionY = y;
                activePointerId = ev.getPointerId(0);
                resetVelocityTracker();
                velocityTracker.addMovement(ev);
                // Advances the scroller to the current time. If a fling is still running, this
                // down counts as a drag, so the touch catches the fling instead of going to the
                // page.
                scroller.computeScrollOffset();

                dragging = !scroller.isFinished();
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int activePointerId = this.activePointerId;
                if (activePointerId == -1) break;
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    Log.e("NestedWebView", "Invalid pointerId=" + activePointerId + " in onInterceptTouchEvent");
                    break;
                }

                final int y = (int) ev.getY(pointerIndex);
                // getNestedScrollAxes returns 0, so the second test always holds and only the slop
                // decides. For example, with a slop of 16 a move from y=300 to y=320 starts a
                // drag, and a move to y=310 does not.
                if (Math.abs(y - lastMotionY) > touchSlop && 0 ==
                        (getNestedScrollAxes() & ViewCompat.SCROLL_AXIS_VERTICAL)) {
                    dragging = true;
                    lastMotionY = y;
                    ensureVelocityTracker();
                    velocityTracker.addMovement(ev);
                    nestedYOffset = 0;
                    final ViewParent parent = getParent();
                    // Stops ancestors from intercepting the rest of this gesture once this view
                    // owns the drag.
                    if (parent != null) parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                activePointerId = -1;
                recycleVelocityTracker();
                // springBack returns true only when the current scrollY lies outside
                // 0..getScrollRange() and an animation was started; the invalidate then lets that
                // animation be drawn.
                if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, getScrollRange())) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                stopNestedScroll();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ensureVelocityTracker();
        // The copy is shifted and fed to the tracker, while the original event goes unchanged to
        // super.onTouchEvent. The copy is recycled at the end of the method.
        MotionEvent motionEvent = MotionEvent.obtain(event);
        int actionMasked = MotionEventCompat.getActionMasked(event);

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                // A new gesture starts with no accumulated window shift.
                nestedYOffset = 0;
            }
        }

        motionEvent.offsetLocation(0, nestedYOffset);

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                dragging = !scroller.isFinished();
                if (dragging) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                }

                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionY = (int) event.getY();
                activePointerId = event.getPointerId(0);
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;

            case MotionEvent.ACTION_MOVE:
                int activePointerIndex = event.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    Log.e("NestedWebView", "Invalid pointerId=" + activePointerId + " in onTouchEvent");
                    break;
                }

                int y = (int) event.getY(activePointerIndex);
                // Positive when the finger moves up, which means the content should move toward
                // larger scrollY. For example, lastMotionY=500 and y=480 give deltaY=20.
                int deltaY = lastMotionY - y;

                // The parent gets first claim on the delta. If it consumes 12 of 20, only 8 is
                // left for this view, and the copy is shifted by the window offset the parent
                // caused.
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    motionEvent.offsetLocation(0, scrollOffset[1]);
                    nestedYOffset += scrollOffset[1];
                }

                // The slop is subtracted once so the content does not jump when the drag begins.
                // With slop 16, a first delta of 30 becomes 14, and -30 becomes -14.
                if (!dragging && Math.abs(deltaY) > touchSlop) {
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    dragging = true;
                    if (deltaY > 0) {
                        deltaY -= touchSlop;
                    } else {
                        deltaY += touchSlop;
                    }
                }

                if (dragging) {
                    // Subtracting the window shift keeps the next delta in this view's own
                    // coordinates, so moving the view does not read as finger movement.
                    lastMotionY = y - scrollOffset[1];
                    int oldY = getScrollY();
                    // Both reads are taken with nothing in between, so this is 0 and the whole
                    // deltaY is reported to the parent as unconsumed.
                    int scrolledDeltaY = getScrollY() - oldY;
                    int unconsumedY = deltaY - scrolledDeltaY;

                    if (dispatchNestedScroll(0, scrolledDeltaY, 0, unconsumedY, scrollOffset)) {
                        lastMotionY -= scrollOffset[1];
                        motionEvent.offsetLocation(0, scrollOffset[1]);
                        nestedYOffset += scrollOffset[1];
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    VelocityTracker velocityTracker = this.velocityTracker;
                    // Units of 1000 give pixels per second, capped at the scaled maximum fling
                    // velocity.
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    int initialVelocity = (int) VelocityTrackerCompat.getYVelocity(velocityTracker, activePointerId);

                    if (Math.abs(initialVelocity) > minimumVelocity) {
                        // The sign is flipped because a finger moving down (positive velocity)
                        // scrolls toward smaller scrollY. Only speeds above the minimum fling
                        // velocity fling; slower releases spring back.
                        fling(-initialVelocity);
                    } else {
                        if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, getScrollRange())) {
                            ViewCompat.postInvalidateOnAnimation(this);
                        }
                    }
                }
                activePointerId = -1;

                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Springs back only when a drag was active and the view has at least one child.
                if (dragging && getChildCount() > 0) {
                    if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, getScrollRange())) {
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                }
                activePointerId = -1;
                endDrag();
                break;

            // A new finger takes over the drag, and its y becomes the reference so the next delta
            // does not jump.
            case MotionEvent.ACTION_POINTER_DOWN: {
                int pointerIndex = MotionEventCompat.getActionIndex(event);
                lastMotionY = (int) event.getY(pointerIndex);
                activePointerId = event.getPointerId(pointerIndex);
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                // Reads y again for whichever pointer is active after onSecondaryPointerUp, which
                // may have switched it.
                lastMotionY = (int) event.getY(event.findPointerIndex(activePointerId));
                break;
        }
        VelocityTracker tracker = velocityTracker;
        if (tracker != null) tracker.addMovement(motionEvent);
        motionEvent.recycle();
        return super.onTouchEvent(event);
    }

    /**
     * Upper bound for springBack and the fling test; it returns computeVerticalScrollRange().
     */
    int getScrollRange() {
        return computeVerticalScrollRange();
    }

    /**
     * The tracker is recycled before the nested scroll stops, so the next gesture starts without
     * old samples.
     */
    private void endDrag() {
        dragging = false;
        recycleVelocityTracker();

        stopNestedScroll();
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        // Pulls the index of the pointer that just went up out of the action bits.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >>
                MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // When the active finger lifts, the other of the first two pointers takes over. The
            // tracker is cleared so samples from two fingers do not mix into one velocity.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastMotionY = (int) ev.getY(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) velocityTracker.clear();
        }
    }

    /**
     * Used on down in onInterceptTouchEvent: it drops any old samples, whereas
     * ensureVelocityTracker keeps them.
     */
    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void fling(int velocityY) {
        int scrollY = getScrollY();
        // A fling is allowed only if it moves away from a bound. At scrollY=0, velocity -300 gives
        // false; at scrollY equal to the range, velocity 300 gives false; anything in between
        // gives true.
        final boolean canFling = (scrollY > 0 || velocityY > 0) &&
                (scrollY < getScrollRange() || velocityY < 0);
        // If the parent consumes the pre-fling, this view neither reports nor runs a fling.
        // Otherwise the parent is told the fling and whether this view will consume it.
        if (!dispatchNestedPreFling(0, velocityY)) {
            dispatchNestedFling(0, velocityY, canFling);
            if (canFling) {
                smoothScrollBy(velocityY);
            }
        }
    }

    // Starts a vertical fling of the scroller with the given velocity.
    public void smoothScrollBy(int dy) {
        if (getChildCount() > 0) {
            // The bound comes from the first child's height minus the padded height. For example,
            // a height of 1000 and a child of 3000 give maxY=2000, and height/2=500 pixels of
            // overscroll are allowed at each end.
            int height = getHeight() - getPaddingBottom() - getPaddingTop();
            int bottom = getChildAt(0).getHeight();
            int maxY = Math.max(0, bottom - height);
            final int scrollY = getScrollY();

            scroller.fling(getScrollX(), scrollY, 0, dy, 0, 0, 0, maxY, 0, height / 2);
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    // NestedScrollingChild
    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        // Returns true only if an ancestor accepted a vertical nested scroll; later dispatch calls
        // go to that ancestor until stopNestedScroll.
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
    // End NestedScrollingChild

    // NestedScrollingParent
    @Override
    public int getNestedScrollAxes() {
        // Accepts no axes as a parent.
        return 0;
    }
}
