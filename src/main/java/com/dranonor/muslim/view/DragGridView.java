/*
 * GridView that drops every MOVE event at dispatch, so it never scrolls by dragging, while taps
 * and other events pass through as usual.
 */
package com.dranonor.muslim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class DragGridView extends GridView {

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			return false;
		} else {
			return super.dispatchTouchEvent(event);
		}
	}

}
