/*
 * Draws a drawable from XML over the image and reveals only part of it. In horizontal mode it
 * shows a left-anchored strip clipWidth pixels wide; in vertical mode it shows a bottom-anchored
 * band that is progress percent tall. onSizeChanged stretches the drawable to fill the view, and
 * each setter stores its value and invalidates, so onDraw applies the clip again.
 */
package com.dranonor.muslim.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.dranonor.muslim.R;

public class ClipAnimationView extends ImageView {

    private Drawable drawable;
    private int clipWidth = 0;
    private int viewWidth, viewHeight;
    private int anchor = 0;
    private int progress;
    private String orientation = "horizontal";

    public ClipAnimationView(Context context) {
        this(context, null);
    }

    public ClipAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipAnimationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ClipAnimationView);
        try {
			assert array != null;
			// clipDrawable has to be set in XML, because both the log call below and onSizeChanged
			// dereference it.
			drawable = array.getDrawable(R.styleable.ClipAnimationView_clipDrawable);
			// A missing orientation attribute gives null, which onDraw treats as horizontal.
			orientation = array.getString(R.styleable.ClipAnimationView_orientation);
			Log.i("Clip", "height="+drawable.getBounds().height()+"   width="+drawable.getBounds().width());
		} finally {
			array.recycle();
		}
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        viewWidth = getWidth();
        viewHeight = getHeight();
        if (drawable != null) {
            canvas.save();
            // Any orientation string other than horizontal or vertical draws the drawable with no
            // clip.
            if (orientation == null || orientation.equals("horizontal")) {
                canvas.clipRect(0, 0, clipWidth, viewHeight);
            } else if (orientation.equals("vertical")) {
                // Example: with height 200 and progress 25, the clip covers y from 150 to 200,
                // which shows the bottom quarter. Progress is passed to clipRect without clamping.
                canvas.clipRect(0, viewHeight * (100 - progress)/100, viewWidth, viewHeight);
            }
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onAttachedToWindow() { 
        super.onAttachedToWindow();
    }

    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // The bounds follow the view size, so clip coordinates map one-to-one onto the drawable.
        drawable.setBounds(0, 0, w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /** Horizontal: how many pixels of the drawable show from the left. */
    public void setClipWidth(int clipWidth) {
        this.clipWidth = clipWidth;
        invalidate();
    }

    /** Vertical: what percent of the drawable shows from the bottom. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
