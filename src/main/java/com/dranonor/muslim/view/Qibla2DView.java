package com.dranonor.muslim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The compass dial or the qibla needle (its image is the layout's src). A new rotation is reached
 * along the shorter arc, a fifth of the remaining turn at each frame, so that a target that
 * changes at sensor rate is followed smoothly; the listener hears when the target is reached.
 */
public class Qibla2DView extends ImageView {

    public interface AnimationEndListener {
        void onAnimationEnd();
    }

    private AnimationEndListener animListener;
    private float targetRotation;
    private boolean inAnim;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            float delta = (targetRotation - getRotation()) % 360;
            if (delta > 180) {
                delta -= 360;
            } else if (delta < -180) {
                delta += 360;
            }
            if (Math.abs(delta) < 0.5f) {
                Qibla2DView.super.setRotation(targetRotation);
                inAnim = false;
                if (animListener != null) {
                    animListener.onAnimationEnd();
                }
            } else {
                Qibla2DView.super.setRotation(getRotation() + delta / 5);
                postOnAnimation(this);
            }
        }
    };

    public Qibla2DView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sizes the view to the compass bitmap, so that the needle lies over the dial.
     */
    public void init(int w, int h) {
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = w;
        params.height = h;
        setLayoutParams(params);
    }

    public void setAnimListener(AnimationEndListener listener) {
        animListener = listener;
    }

    public boolean isInAnim() {
        return inAnim;
    }

    @Override
    public void setRotation(float rotation) {
        targetRotation = rotation;
        if (!inAnim) {
            inAnim = true;
            postOnAnimation(step);
        }
    }
}
