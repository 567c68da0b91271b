/*
 * Draws text scrolling left by moving a horizontal offset 2 pixels every 30 ms and redrawing,
 * driven by a main-looper Handler. Once the offset passes the text width, it wraps back to startX.
 * Attaching queues the first step and detaching removes pending steps; the paused flag decides
 * whether each step schedules the next one.
 */
package com.dranonor.muslim.view;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dranonor.muslim.R;

public class MarqueeTextView extends TextView {

	/** 移动文本 **/
	private String text;
	/** 文本宽度 **/
	private float textWidth;
	/** 文本移动偏移量 **/
	private float scrollX;
	/** 起始位置 **/
	private int startX;

	private boolean paused;

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {

		paused = true;
		if (!TextUtils.isEmpty(text)) {

			if (scrollHandler.hasMessages(0)) {
				scrollHandler.removeMessages(0);
			}
			scrollHandler.sendEmptyMessageDelayed(0, 30);

		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		paused = true;
		if (scrollHandler.hasMessages(0)) {
			scrollHandler.removeMessages(0);
		}
		super.onDetachedFromWindow();
	}

	private Handler scrollHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				// Example: with textWidth 100 and a start of 0, the offset goes below -100 after
				// 51 steps of 2 pixels, and the next step resets it.
				if (Math.abs(scrollX) > textWidth) {
					scrollX = startX;
					invalidate();
					if (!paused) {
						sendEmptyMessageDelayed(0, 30);
					}
				} else {
					scrollX -= 2;
					invalidate();
					if (!paused) {
						sendEmptyMessageDelayed(0, 30);
					}
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);

		}

	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!TextUtils.isEmpty(text)) {
			// The text is drawn at the scrolling x and at a fixed baseline from the marqueeTextY
			// dimension, on top of whatever TextView itself draws.
			canvas.drawText(text, scrollX, getResources().getDimension(R.dimen.marqueeTextY), getPaint());
		}
	}
}
