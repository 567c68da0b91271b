/*
 * Takes over touch streams that move vertically past the touch slop, and lets gestures that start
 * horizontally go to the children. onInterceptTouchEvent and onTouchEvent run the same state
 * machine over shared fields: the last touch point, the active pointer id, a dragging flag, a
 * touchState, and a pooled VelocityTracker. A horizontal move past the slop before any drag sets
 * the ignore state, and both methods then stand aside until UP or CANCEL ends the gesture. When a
 * vertical drag starts, the parent is asked not to intercept. When the stream ends, all state
 * resets and the tracker is recycled.
 */
package com.dranonor.muslim.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * FrameLayout that takes over vertical drags and ignores gestures
 * that start out horizontally.
 */
public class CustomFrameLayout extends FrameLayout {

    /**
     * Position of the active pointer, recorded at DOWN or after a pointer switch; lastY also
     * follows the finger once a drag starts. Deltas are measured from here.
     */
    private int lastY;
    private int lastX;

    private boolean dragging;

    /**
     * Pixel values scaled for display density, read once in init.
     */
    private int touchSlop;
    /**
     * -1 means no pointer is tracked, and MOVE handling is skipped until a DOWN sets an id.
     */
    private int activePointerId;

    private int minFlingVelocity;
    private int maxFlingVelocity;
    private VelocityTracker velocityTracker;

    private static final int STATE_NONE = 0;
    private static final int STATE_BEGIN_DRAGGING_UP = 1;
    private static final int STATE_BEGIN_DRAGGING_DOWN = 2;
    private static final int STATE_IGNORE = 3;

    /**
     * Holds one of the STATE_ constants. STATE_IGNORE persists until UP or CANCEL arrives.
     */
    private int touchState;

    private OnSwipeListener listener;

    public CustomFrameLayout(Context context) {
        super(context);
        init();
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        ViewConfiguration config = ViewConfiguration.get(getContext());
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int action = MotionEventCompat.getActionMasked(event);
        boolean intercept = true;

        // An ignored gesture ends here. The state returns to none so the next DOWN starts fresh,
        // and the event still goes to the children.
        if ((action == MotionEvent.ACTION_CANCEL ||
                action == MotionEvent.ACTION_UP) &&
                touchState == STATE_IGNORE) {
            dragging = false;
            touchState = STATE_NONE;
            activePointerId = -1;
            recycleVelocityTracker();
            intercept = false;
        } else if (touchState == STATE_IGNORE) {
            intercept = false;
        } else if (action != MotionEvent.ACTION_MOVE || !dragging) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    final int y = (int) MotionEventCompat.getY(event, 0);
                    final int x = (int) MotionEventCompat.getX(event, 0);
                    lastY = y;
                    lastX = x;
                    activePointerId = MotionEventCompat.getPointerId(event, 0);
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    } else {
                        velocityTracker.clear();
                    }
                    velocityTracker.addMovement(event);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (activePointerId == -1) {
                        break;
                    }

                    final int activePointerIndex = event.findPointerIndex(activePointerId);
                    if (activePointerIndex == -1) {
                        break;
                    }

                    final int y = (int) MotionEventCompat.getY(event, activePointerIndex);
                    final int x = (int) MotionEventCompat.getX(event, activePointerIndex);
                    int deltaY = Math.abs(y - lastY);
                    int deltaX = Math.abs(x - lastX);

                    // Horizontal movement is checked first. With touchSlop 8, a move of dx 10 and
                    // dy 20 from the DOWN point is ignored rather than dragged, because dx has
                    // already reached the slop.
                    if (!dragging && deltaX >= touchSlop) {
                        touchState = STATE_IGNORE;
                        break;
                    }

                    if (deltaY >= touchSlop) {
                        dragging = true;
                        // A positive change in y means the finger moved down the screen.
                        touchState = (y - lastY > 0) ? STATE_BEGIN_DRAGGING_DOWN : STATE_BEGIN_DRAGGING_UP;
                        lastY = y;
                        ensureVelocityTracker();
                        velocityTracker.addMovement(event);
                        ViewParent parent = getParent();
                        if (parent != null) {
                            // Stops ancestors from intercepting the rest of this drag.
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                    }

                    break;
                }
                case MotionEventCompat.ACTION_POINTER_UP: {
                    onPointerUp(event);
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dragging = false;
                    touchState = STATE_NONE;
                    activePointerId = -1;
                    recycleVelocityTracker();
                    break;
            }
            // For non-MOVE actions, the method intercepts only when a drag is already in progress,
            // so a DOWN on its own is never intercepted.
            intercept = dragging;
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action;

        // Every event that reaches onTouchEvent is fed to the tracker, which is created here if
        // the intercept path did not create one.
        ensureVelocityTracker();
        velocityTracker.addMovement(event);

        action = MotionEventCompat.getActionMasked(event);

        if ((action == MotionEvent.ACTION_CANCEL ||
                action == MotionEvent.ACTION_UP) &&
                touchState == STATE_IGNORE) {
            dragging = false;
            touchState = STATE_NONE;
            activePointerId = -1;
            recycleVelocityTracker();
            return true;
        } else if (touchState == STATE_IGNORE) {
            return true;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                final int y = (int) MotionEventCompat.getY(event, 0);
                final int x = (int) MotionEventCompat.getX(event, 0);
                lastY = y;
                lastX = x;
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (activePointerId == -1) {
                    break;
                }

                final int activePointerIndex = event.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    break;
                }

                final int y = (int) MotionEventCompat.getY(event, activePointerIndex);
                final int x = (int) MotionEventCompat.getX(event, activePointerIndex);
                final int deltaX = Math.abs(x - lastX);

                if (!dragging && deltaX >= touchSlop) {
                    touchState = STATE_IGNORE;
                    break;
                }

                int deltaY = lastY - y;

                // Here the slop must be strictly exceeded, while the intercept path starts a drag
                // at exactly touchSlop.
                if (!dragging && Math.abs(deltaY) > touchSlop) {
                    dragging = true;
					touchState = (y - lastY > 0) ? STATE_BEGIN_DRAGGING_DOWN : STATE_BEGIN_DRAGGING_UP;
					lastY = y;
					ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
                }

                if (dragging) {
                    lastY = y;
                    if (listener != null) {
                    }
                }

                break;
            }
            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    final VelocityTracker tracker = velocityTracker;

                    // Velocity is in pixels per second (units of 1000 ms) and capped at
                    // maxFlingVelocity.
                    tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    Math.abs((int) tracker.getYVelocity(activePointerId));

                    dragging = false;
                }
                touchState = STATE_NONE;
                activePointerId = -1;
                recycleVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                touchState = STATE_NONE;
                activePointerId = -1;
                recycleVelocityTracker();
                break;
            case MotionEventCompat.ACTION_POINTER_UP: {
                onPointerUp(event);
                break;
            }
        }

        // Returning true on every path keeps the rest of the stream coming to this view.
        return true;
    }

    /**
     * When the tracked finger lifts, tracking moves to another pointer: index 1 if the lifted one
     * was index 0, otherwise index 0. lastX and lastY reset to that pointer so the switch causes
     * no jump. The tracker is cleared so the two fingers' movements do not mix into one velocity.
     */
    private void onPointerUp(MotionEvent event) {
        final int index = MotionEventCompat.getActionIndex(event);
        final int pointerId = MotionEventCompat.getPointerId(event, index);
        if (pointerId == activePointerId) {
            final int newPointerIndex = index == 0 ? 1 : 0;
            lastY = (int) MotionEventCompat.getY(event, newPointerIndex);
            lastX = (int) MotionEventCompat.getX(event, newPointerIndex);
            activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    private void ensureVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Trackers come from a pool through obtain, so they are given back with recycle and the field
     * is nulled. The next use then obtains a fresh one.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    public interface OnSwipeListener {

    }

}
