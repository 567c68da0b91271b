package com.dranonor.muslim.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds a content view (first child, at the top, its own height) and a panel (second child, the
 * layout's full height) lying below the content. Dragging the panel up slides it over the content
 * and it settles open or closed when let go. Once a child starts dragging one of its items
 * (onChildDragStarted) the panel holds still until that gesture ends.
 */
public class SlidingUpPanelLayout extends ViewGroup {
    private final ViewDragHelper dragHelper;
    private boolean expanded;
    private boolean childDragging;
    private int panelTop = -1;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    /** Called by a child whose item drag has begun: the panel stops following this gesture. */
    public void onChildDragStarted() {
        childDragging = true;
        dragHelper.cancel();
    }

    private int collapsedTop() {
        return getChildAt(0).getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        getChildAt(0).measure(childWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        getChildAt(1).measure(childWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        content.layout(0, 0, r - l, content.getMeasuredHeight());
        if (dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE || panelTop < 0) {
            panelTop = expanded ? 0 : collapsedTop();
        }
        View panel = getChildAt(1);
        panel.layout(0, panelTop, r - l, panelTop + panel.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            childDragging = false;
        }
        if (childDragging) {
            return false;
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (childDragging) {
            return false;
        }
        dragHelper.processTouchEvent(ev);
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private final class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getChildAt(1) && !childDragging;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return collapsedTop();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return Math.max(0, Math.min(collapsedTop(), top));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            panelTop = top;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            expanded = yvel < 0 || (yvel == 0 && panelTop < collapsedTop() / 2);
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), expanded ? 0 : collapsedTop());
            invalidate();
        }
    }
}
