/*
 * Renders a ViewGroup's text children into a new white bitmap of the given size, with an optional
 * title under them. A black line is drawn at the layout's current height, and the title is placed
 * in the strip below it. Each TextView child is laid out again with StaticLayout in the
 * FontManager typeface and stacked downward. Children that are not TextViews are skipped, and a
 * null layout gives null.
 */
package com.dranonor.muslim.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranonor.muslim.font.FontManager;

public final class ViewToBitmap {

	public static Bitmap drawViewsToBitmap(ViewGroup layoutView, int targetViewWidth,
                                           int targetViewHeight, String title, int titleSize) {
        Bitmap bitmap = null;
        
		if (layoutView != null) {
			// Bitmap.createBitmap throws IllegalArgumentException when the width or height is not
			// positive.
			bitmap = Bitmap.createBitmap(targetViewWidth, targetViewHeight, Bitmap.Config.ARGB_8888);

			// Draw background
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			
			// Draw break line
			Paint paint = new Paint();
			paint.setColor(Color.BLACK);
			// getHeight is 0 until the layout has been measured and laid out, so the line and
			// title positions depend on that having happened.
			canvas.drawLine(0, layoutView.getHeight(), targetViewWidth, layoutView.getHeight(), paint);

			// Draw title
			TextPaint textPaint = new TextPaint();
			if (title != null && !"".equals(title)) {
				textPaint.setColor(Color.BLACK);
				textPaint.setTextSize(titleSize);
				
				// drawText takes a baseline y. With a target height of 600, a layout of 500 and a
				// titleSize of 40, padding is 30 and the baseline is 570, inside the 100-pixel
				// strip.
				int paddingHeight = (targetViewHeight - layoutView.getHeight() - titleSize) / 2;
				canvas.drawText(title, 0, targetViewHeight - paddingHeight, textPaint);
			}
			
			int drawnHeight = 0;
			
			for (int i = 0; i < layoutView.getChildCount(); i++) {
				View childView = layoutView.getChildAt(i);
				if (childView != null) {
					if (childView instanceof TextView) {
						TextView textView = ((TextView) childView);
						
						// set text style
						textPaint.setTextSize(textView.getTextSize());
				        textPaint.setColor(textView.getCurrentTextColor());
				        // The same TextPaint is reused, so each child's size and colour replace
				        // those set for the title.
				        textPaint.setTypeface(FontManager.getTypeface());

				        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
				        float left = 0;
				        float top = 0;
				        if (marginLayoutParams != null) {
                            left = marginLayoutParams.leftMargin;
                            top = marginLayoutParams.topMargin;
                        }

						// Children with no content width, such as views not laid out yet, are
						// skipped and add no height.
						if ((textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight()) > 0) {
							StaticLayout staticLayout = new StaticLayout(textView.getText(), textPaint, textView.getWidth()
									- textView.getPaddingLeft() - textView.getPaddingRight(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f,
									true);
							canvas.save();
							canvas.translate(left, top + drawnHeight);
							// The running offset grows by the view's on-screen height, not the
							// StaticLayout height, and margins are added only at each view's own
							// position.
							drawnHeight += textView.getHeight();
							staticLayout.draw(canvas);
							canvas.restore();
						}
					}
				}
			}
			canvas.save();
		}
		return bitmap;
	}
}
