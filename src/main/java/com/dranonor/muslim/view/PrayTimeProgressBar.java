/*
 * Draws a flat bar whose filled part covers progress percent of the view's width, and can animate
 * that fill from zero up to a given percentage. setProgress clamps its argument and requests a
 * redraw. startAnimation feeds setProgress from a ValueAnimator on every frame. stopAnimation
 * cancels the current animator, so at most one drives the bar at a time.
 */
package com.dranonor.muslim.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar filled from the left to progress percent (0..100): the share of the current
 * prayer period still left. startAnimation(pct) grows it from empty to pct.
 */
public class PrayTimeProgressBar extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;
    private ValueAnimator animator;

    public PrayTimeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(0x33FFFFFF);
        fill.setColor(0xFFFFC107);
    }

    public void setProgress(int progress) {
        // Clamped so onDraw never paints past either edge: 150 becomes 100 and -5 becomes 0, which
        // also bounds a percentage above 100 passed to startAnimation.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void startAnimation(int percentage) {
        // Cancels any earlier run first; otherwise two animators would keep overwriting progress
        // in turn.
        stopAnimation();
        animator = ValueAnimator.ofInt(0, percentage);
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setProgress((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), track);
        // Float division keeps fractional widths: a 300 px wide view at 33 percent fills up to 99
        // px, and at 0 the rectangle is empty.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), fill);
    }
}
