/*
 * ListView that listens to its own scrolling. When scrolling stops with the end of the list in
 * view, it marks itself as loading and shows a footer. onScroll sets atBottom, and
 * onScrollStateChanged acts on it only when a listener is set and no load is running.
 */
package com.dranonor.muslim.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private Context context;

	/** 是否加载中 **/
	private boolean loading;

	/** 已经位于底部 **/
	private boolean atBottom;

	private View footerView;

	private OnLoadMoreListener loadMoreListener;

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		setOnScrollListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// footerView must be assigned before this runs, because it is shown here without a null
		// check.
		if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE) && (loadMoreListener != null) && atBottom && !loading) {
			loading = true;
			footerView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if ((loadMoreListener != null) && !loading && (totalItemCount > 0)) {
			// Example: with 20 items and 5 visible starting at 14, 19 >= 19 holds. The view counts
			// as at the bottom while the last item is still one past the visible range.
			if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)) {
				atBottom = true;
			} else {
				atBottom = false;
			}
		} else {
			atBottom = false;
		}

	}

	public static interface OnLoadMoreListener {

	}

}
