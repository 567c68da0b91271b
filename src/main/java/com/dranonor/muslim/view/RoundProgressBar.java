/*
 * Paints a full ring and, on top of it, a stroked arc whose sweep is progress percent of a whole
 * turn. setProgress clamps the value and requests a redraw.
 */
package com.dranonor.muslim.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular download ring: an arc from the top, clockwise, over progress percent (0..100).
 */
public class RoundProgressBar extends View {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three density-independent pixels, converted to real pixels for this screen; both paints
        // share it.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(stroke);
        ring.setColor(0xFFCCCCCC);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(stroke);
        arc.setColor(0xFF2E7D32);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the oval is inset by half the stroke width;
        // otherwise the outer half would be clipped at the view's edges.
        float inset = ring.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, ring);
        // A start of -90 degrees is the top; 25 percent sweeps 90 degrees clockwise, ending at the
        // right.
        canvas.drawArc(bounds, -90, 360 * progress / 100f, false, arc);
    }
}
