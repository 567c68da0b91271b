/*
 * Shows one wallpaper image that a double tap toggles, with an animated zoom, between fitting the
 * view's width and fitting its height. onMeasure computes both fit scales from the bitmap size
 * recorded by setImageBitmap and lays the image out at whichever one the static fitWidth flag
 * selects. The touch listener feeds a gesture detector whose double tap calls zoomTo, which posts
 * a ZoomRunnable that rescales suppMatrix frame by frame and clamps the image into the view.
 * Confirmed single taps go to the listener given to setOnClickListener.
 */
package com.dranonor.muslim.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dranonor.muslim.util.AppSignature;
import com.dranonor.muslim.util.Logger;

import java.lang.reflect.Method;

public class WallpaperDetailItemImageView extends ImageView
{
  private GestureDetector gestureDetector;
  private float[] matrixValues;
  private float offsetX;
  private float offsetY;
  private float minScale = 1.0F;
  private Context context;
  private OnClickListener clickListener;
  private float viewHeight;
  private float viewWidth;
  private float contentHeight;
  private float contentWidth;
  private float scrollRangeX;
  private float baseScale = 1.0F;
  private Matrix baseMatrix = new Matrix();
  private float imageWidth;
  private float imageHeight;
  private float maxScale = 3.0F;
  public int scaledWidth;

  public WallpaperDetailItemImageView(Context context)
  {
    super(context);
    initGestureDetector();
    init(context);
  }

  public WallpaperDetailItemImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initGestureDetector();
    init(context);
  }

  private void initGestureDetector() {
    this.gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener()
    {
      public final boolean onDoubleTap(MotionEvent e)
      {
        // Compares the base matrix's x scale with maxScale (the fit-height scale), allowing for the
        // rounding left by the zoom animation's final rescale.
        WallpaperDetailItemImageView.this.baseMatrix.getValues(WallpaperDetailItemImageView.this.matrixValues);
        if (Math.abs(WallpaperDetailItemImageView.this.matrixValues[0] - WallpaperDetailItemImageView.this.maxScale) < 0.001F)
        {
          // The image is at the fit-height scale now, so it zooms back to fit-width around the
          // horizontal centre of the screen; fitWidth is static, so the next onMeasure of every
          // instance also uses the width fit.
          WallpaperDetailItemImageView.this.zoomTo(WallpaperDetailItemImageView.this.minScale, AppSignature.getScreenWidth((Activity)WallpaperDetailItemImageView.this.context) / 2);
          WallpaperDetailItemImageView.fitWidth = true;
          if (WallpaperDetailItemImageView.this.scaleListener != null);
        }
        else
        {
          WallpaperDetailItemImageView.this.zoomTo(WallpaperDetailItemImageView.this.maxScale, AppSignature.getScreenWidth((Activity)WallpaperDetailItemImageView.this.context) / 2);
          WallpaperDetailItemImageView.fitWidth = false;
        }
        return true;
      }

      public final boolean onSingleTapConfirmed(MotionEvent event)
      {
        // The listener is kept in clickListener rather than handed to View, so it runs only from
        // here, after the detector has ruled out a double tap.
        if (WallpaperDetailItemImageView.this.clickListener != null)
          WallpaperDetailItemImageView.this.clickListener.onClick(WallpaperDetailItemImageView.this);
        return super.onSingleTapConfirmed(event);
      }
    });
  }

  private void init(Context context)
  {
    super.setClickable(true);
    this.context = context;
    // This translate is replaced when onMeasure resets baseMatrix with setScale.
    this.baseMatrix.setTranslate(1.0F, 1.0F);
    this.matrixValues = new float[9];
    setImageMatrix(this.baseMatrix);
    // The MATRIX scale type makes ImageView draw with the matrix passed to setImageMatrix.
    setScaleType(ImageView.ScaleType.MATRIX);
    setOnTouchListener(new View.OnTouchListener()
    {
      public final boolean onTouch(View view, MotionEvent event)
      {
        // Every touch goes to the detector; the listener reports the event as consumed only when
        // the detector handles it.
        return (WallpaperDetailItemImageView.this.gestureDetector != null) && (WallpaperDetailItemImageView.this.gestureDetector.onTouchEvent(event));
      }
    });
  }

  public void setImageBitmap(Bitmap bm)
  {
    super.setImageBitmap(bm);
    if (bm != null)
    {
      // Only bitmaps update imageWidth and imageHeight; setImageDrawable leaves the previous size
      // in place, and onMeasure divides by it.
      this.imageWidth = bm.getWidth();
      this.imageHeight = bm.getHeight();
    }
  }

  public void setImageDrawable(Drawable drawable)
  {
    super.setImageDrawable(drawable);
  }

  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    this.viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
    this.viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
    // Example: a 1080x1920 view and a 1000x1000 bitmap give a widthScale of 1.08 and a heightScale
    // of 1.92.
    float widthScale = this.viewWidth / this.imageWidth;
    float heightScale = this.viewHeight / this.imageHeight;
    this.minScale = widthScale;
    this.maxScale = heightScale;
    float scale;
    if (fitWidth)
      scale = this.minScale;
    else
      scale = this.maxScale;
    this.baseMatrix.setScale(scale, scale);
    // suppMatrix starts at the same scale, so getScale, which reads suppMatrix, reports the layout
    // scale as the zoom animation's starting point.
    this.suppMatrix.setScale(scale, scale);
    setImageMatrix(this.baseMatrix);
    this.baseScale = 1.0F;
    // The offsets centre the scaled image: with the scale of 1.08 above, offsetY = (1920 - 1080) /
    // 2 = 420 and offsetX = 0, so contentWidth and contentHeight both come to 1080.
    this.offsetY = (this.viewHeight - this.imageHeight * scale);
    this.offsetX = (this.viewWidth - this.imageWidth * scale);
    this.offsetY /= 2.0F;
    this.offsetX /= 2.0F;
    this.baseMatrix.postTranslate(this.offsetX, this.offsetY);
    this.contentWidth = (this.viewWidth - 2.0F * this.offsetX);
    this.contentHeight = (this.viewHeight - 2.0F * this.offsetY);
    this.scrollRangeX = (this.viewWidth * this.baseScale - this.viewWidth - 2.0F * this.offsetX * this.baseScale);
    setImageMatrix(this.baseMatrix);
    this.scaledWidth = ((int)(scale * this.imageWidth));
  }

  protected void onDraw(Canvas canvas)
  {
    try
    {
      // An exception thrown while drawing is logged instead of propagating out of the draw pass.
      super.onDraw(canvas);
      return;
    }
    catch (Exception e)
    {
      Logger.log("WallpaperDetailItemImageView", "Canvas: trying to use a recycled bitmap");
    }
  }

  /**
   * Field initialisers run in order, so drawMatrix is the same object as baseMatrix; getDrawMatrix
   * therefore overwrites baseMatrix, which is what onDoubleTap later reads.
   */
  private final Matrix drawMatrix = this.baseMatrix;
  private final Matrix suppMatrix = new Matrix();
  private final RectF displayRect = new RectF();

  private Matrix getDrawMatrix()
  {
    // startMatrix is never changed in this class, so the result equals suppMatrix.
    this.drawMatrix.set(this.startMatrix);
    this.drawMatrix.postConcat(this.suppMatrix);
    return this.drawMatrix;
  }

  /**
   * Maps the drawable's intrinsic bounds through the given matrix into the shared displayRect, so
   * each call overwrites the last result; returns null when no drawable is set.
   */
  private RectF getDisplayRect(Matrix matrix) {
    if (this != null) {
      Drawable d = getDrawable();
      if (d != null) {
        this.displayRect.set(0.0F, 0.0F,
          d.getIntrinsicWidth(),
          d.getIntrinsicHeight());

        matrix.mapRect(this.displayRect);

        return this.displayRect;
      }
    }
    return null;
  }

  private final float[] scaleBuffer = new float[9];

  public final float getScale()
  {
    this.suppMatrix.getValues(this.scaleBuffer);
    // Index 0 is the x scale; this class only scales the matrix uniformly and translates it, so
    // that value stands for the overall zoom.
    return this.scaleBuffer[0];
  }

  private MatrixChangeListener matrixListener;
  private ScaleListener scaleListener;

  public final void zoomTo(float scale, float focalX)
  {
    // The layout values move to the target at once; only the matrix animates.
    this.scaledWidth = ((int)(this.imageWidth * scale));
    this.offsetY = (this.viewHeight - this.imageHeight * scale);
    this.offsetX = (this.viewWidth - this.imageWidth * scale);
    this.offsetY /= 2.0F;
    this.offsetX /= 2.0F;
    this.contentWidth = (this.viewWidth - 2.0F * this.offsetX);
    this.contentHeight = (this.viewHeight - 2.0F * this.offsetY);
    this.scrollRangeX = (this.viewWidth * this.baseScale - this.viewWidth - 2.0F * this.offsetX * this.baseScale);
    // The animation starts from suppMatrix's current scale, so a double tap during a running zoom
    // begins from wherever that zoom has reached.
    if (this != null)
      post(new ZoomRunnable(getScale(), scale, focalX));
  }

  /**
   * This flag is static, so every instance shares it: it starts true (fit width) and double taps
   * flip it.
   */
  private static boolean fitWidth = true;
  /**
   * Nothing in this class changes scaleType, so the clamping in ZoomRunnable always takes its
   * centring default branch.
   */
  private ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;
  private final int scrollMode = 0;
  private final Matrix startMatrix = new Matrix();
  int zoomState = 0;
  private PointF focusPoint = new PointF();

  public void setOnClickListener(OnClickListener onClickListener)
  {
    this.clickListener = onClickListener;
  }

  public static abstract interface ScaleListener
  {
  }

  public static abstract interface MatrixChangeListener
  {
  }

  /**
   * Animates suppMatrix from its current scale to targetScale by a fixed factor per frame, then
   * corrects the overshoot on the final step.
   */
  private final class ZoomRunnable
  implements Runnable
{
  private final float focusX;

  private final float stepScale;
  private final float targetScale;
  private final float focusY;

  /**
   * The scale grows by 1.1 per frame when zooming in and shrinks by 0.9 otherwise; the focus point
   * is the given x on the top edge.
   */
  public ZoomRunnable(float currentScale, float targetScale, float focusX)
  {
    this.targetScale = targetScale;
    this.focusX = focusX;
    this.focusY = 0.0F;
    if (currentScale < targetScale) {
      this.stepScale = 1.1F;
    } else {
      this.stepScale = 0.9F;
    }
  }

  public final void run()
  {
    WallpaperDetailItemImageView imageView = WallpaperDetailItemImageView.this;
    if (imageView == null) {
      return;
    }
    // Scaling about (focusX, 0) shifts the image, and the clamp below moves it back into place.
    WallpaperDetailItemImageView.this.suppMatrix.postScale(this.stepScale, this.stepScale, this.focusX, this.focusY);
    // Keep the scaled image inside the view bounds, then apply the matrix
    Matrix drawMatrix = imageView.getDrawMatrix();
    RectF rect = imageView.getDisplayRect(drawMatrix);
    float dx = 0.0F;float dy = 0.0F;
    if (rect != null) {
      float rectHeight = rect.height();float rectWidth = rect.width();
      int height = imageView.getHeight();
      // An image no taller than the view is centred vertically; a taller one is only shifted so no
      // gap shows at the top or bottom. Example: rect top 50, rect bottom 2000 and a view height
      // of 1920 give dy = -50.
      if (rectHeight <= height) {
        switch (imageView.scaleType) {
        case FIT_START:
          dy = -rect.top;
          break;
        case FIT_END:
          dy = height - rectHeight - rect.top;
          break;
        default:
          dy = (height - rectHeight) / 2.0F - rect.top;
        }
      }
      else if (rect.top > 0.0F) {
        dy = -rect.top;
      }
      else if (rect.bottom < height) {
        dy = height - rect.bottom;
      }
      int width = imageView.getWidth();
      // The same rule applies horizontally: with rect left -200 and rect right 1720 in a 1080-wide
      // view, neither edge leaves a gap, so dx stays 0.
      if (rectWidth <= width) {
        switch (imageView.scaleType) {
        case FIT_START:
          dx = -rect.left;
          break;
        case FIT_END:
          dx = width - rectWidth - rect.left;
          break;
        default:
          dx = (width - rectWidth) / 2.0F - rect.left;
        }
      }
      else if (rect.left > 0.0F) {
        dx = -rect.left;
      }
      else if (rect.right < width) {
        dx = width - rect.right;
      }
      imageView.suppMatrix.postTranslate(dx, dy);
    }
    Matrix updatedMatrix = imageView.getDrawMatrix();
    if (imageView != null) {
      imageView.setImageMatrix(updatedMatrix);
      if (imageView.matrixListener != null) {
        imageView.getDisplayRect(updatedMatrix);
      }
    }
    float currentScale = WallpaperDetailItemImageView.this.getScale();
    // Trace from 1.08 to 1.92: the steps give 1.188, 1.307 and so on up to 1.913 after six frames,
    // which is still below the target, so the runnable reposts; the seventh frame gives about
    // 2.104 and falls through to the final correction.
    if (((this.stepScale > 1.0F) && (currentScale < this.targetScale)) || ((this.stepScale < 1.0F) && (this.targetScale < currentScale)))
    {
      // Schedule the next animation step
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        try {
          Method postOnAnimation = View.class.getMethod("postOnAnimation", new Class[] { Runnable.class });
          postOnAnimation.invoke(imageView, new Object[] { this });
        } catch (Exception e) {
          e.printStackTrace();
        }

      } else {
        // Older versions repost after 16 ms, about one frame at 60 Hz.
        imageView.postDelayed(this, 16L);
      }
    } else {
      // The ratio undoes the overshoot: 1.92 / 2.104 is about 0.912, which brings the scale to
      // targetScale before a final clamp and matrix update.
      float ratio = this.targetScale / currentScale;
      WallpaperDetailItemImageView.this.suppMatrix.postScale(ratio, ratio, this.focusX, this.focusY);
      Matrix endDrawMatrix = imageView.getDrawMatrix();
      RectF endRect = imageView.getDisplayRect(endDrawMatrix);
      float endDx = 0.0F;float endDy = 0.0F;
      if (endRect != null) {
        float rectHeight = endRect.height();float rectWidth = endRect.width();
        int height = imageView.getHeight();
        if (rectHeight <= height) {
          switch (imageView.scaleType) {
          case FIT_START:
            endDy = -endRect.top;
            break;
          case FIT_END:
            endDy = height - rectHeight - endRect.top;
            break;
          default:
            endDy = (height - rectHeight) / 2.0F - endRect.top;
          }
        }
        else if (endRect.top > 0.0F) {
          endDy = -endRect.top;
        }
        else if (endRect.bottom < height) {
          endDy = height - endRect.bottom;
        }
        int width = imageView.getWidth();
        if (rectWidth <= width) {
          switch (imageView.scaleType) {
          case FIT_START:
            endDx = -endRect.left;
            break;
          case FIT_END:
            endDx = width - rectWidth - endRect.left;
            break;
          default:
            endDx = (width - rectWidth) / 2.0F - endRect.left;
          }
        }
        else if (endRect.left > 0.0F) {
          endDx = -endRect.left;
        }
        else if (endRect.right < width) {
          endDx = width - endRect.right;
        }
        // The end clamp repeats the per-frame rule, so the settled image leaves no gap at its
        // edges.
        imageView.suppMatrix.postTranslate(endDx, endDy);
      }
      Matrix endMatrix = imageView.getDrawMatrix();
      if (imageView != null) {
        imageView.setImageMatrix(endMatrix);
        if (imageView.matrixListener != null)
          imageView.getDisplayRect(endMatrix);
      }
    }
  }
}
}
