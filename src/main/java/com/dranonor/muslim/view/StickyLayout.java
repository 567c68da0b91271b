/*
 * Stacks a header above a content view and lets a vertical drag resize the header between its
 * first measured height and that height times stickyRatio. onLayout records the full height once.
 * onInterceptTouchEvent claims a move past the touch slop when the header can still shrink
 * (upward), or can grow while the content sits at its top (downward). onTouchEvent then adds each
 * move's distance to the header height through setHeaderHeight, which clamps it and writes it into
 * the header's layout params. Resizing happens only while a listener is set and reports sticking
 * enabled.
 */
package com.dranonor.muslim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Vertical layout of a header (first child) over a content (second child). Dragging up shrinks the
 * header down to stickyRatio of its height, where it sticks while the content scrolls; dragging
 * down with the content at its top opens it again. Touches are taken only while the listener says
 * sticking is enabled.
 */
public class StickyLayout extends LinearLayout {

    public interface OnStickyListener {
        boolean isStickyEnabled();
    }

    public boolean stickyEnabled = true;
    /**
     * Fraction of the full header height that the header may shrink to; the default 1 allows no
     * shrinking at all.
     */
    private float stickyRatio = 1f;
    private OnStickyListener listener;
    /**
     * Stays -1 until the first layout, and both touch handlers ignore moves while it is negative.
     */
    private int headerHeight = -1;
    private int originalHeaderHeight;
    private final int touchSlop;
    private float lastY;

    public StickyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setStickyRatio(float stickyRatio) {
        this.stickyRatio = stickyRatio;
    }

    public void setOnStickyListener(OnStickyListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Taken only once, so later layouts after setHeaderHeight cannot replace the full height
        // with a shrunk one.
        if (headerHeight < 0 && getChildCount() > 0) {
            originalHeaderHeight = getChildAt(0).getMeasuredHeight();
            headerHeight = originalHeaderHeight;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && listener != null && listener.isStickyEnabled()
                && getChildCount() > 1 && headerHeight >= 0) {
            float dy = ev.getY() - lastY;
            // Moving the finger up makes dy negative. lastY is reset on intercept, so onTouchEvent
            // measures from this point and not from the DOWN.
            if (dy < -touchSlop && headerHeight > minHeaderHeight()) {
                lastY = ev.getY();
                return true;
            }
            // canScrollVertically(-1) is false when the content is already at its top, so a
            // downward drag opens the header instead of scrolling the content.
            if (dy > touchSlop && headerHeight < originalHeaderHeight && !getChildAt(1).canScrollVertically(-1)) {
                lastY = ev.getY();
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE && headerHeight >= 0 && listener != null
                && listener.isStickyEnabled()) {
            // Example: with a 200 px header and ratio 0.6, a 50 px upward move gives 150; another
            // 50 px would give 100, which is clamped to 120.
            setHeaderHeight(headerHeight + (int) (ev.getY() - lastY));
            lastY = ev.getY();
        }
        // Returns true for every event, so the rest of the gesture keeps coming here once this
        // layout has it.
        return true;
    }

    private int minHeaderHeight() {
        // The cast truncates: a 201 px header at ratio 0.6 gives 120.6, so the minimum is 120.
        return (int) (originalHeaderHeight * stickyRatio);
    }

    private void setHeaderHeight(int height) {
        headerHeight = Math.max(minHeaderHeight(), Math.min(originalHeaderHeight, height));
        View header = getChildAt(0);
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = headerHeight;
        header.setLayoutParams(params);
    }
}
