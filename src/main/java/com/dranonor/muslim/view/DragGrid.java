/*
 * Lets the user reorder grid items by long-pressing and dragging while edit mode is on. In edit
 * mode, each DOWN installs a long-click listener that snapshots the pressed item into a bitmap,
 * shows it in a floating window through WindowManager, and hides the real item. onTouchEvent then
 * moves that window with the finger and slides the items between the old and new slots with
 * TranslateAnimations. When the last animation ends, it asks the GridDragAdapter to move the data.
 * UP or CANCEL removes the window and has the adapter redraw. The last position is never a drop
 * target either.
 */
package com.dranonor.muslim.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.dranonor.muslim.R;

/**
 * GridView whose items can be reordered by long-press dragging while edit mode is on.
 * The last item cannot be dragged.
 */
public class DragGrid extends GridView {

	/** 是否拖动中 **/
	public boolean dragging = false;

	/** 单击触点位置 **/
	public int downX;
	public int downY;
	

	/** 长按触点位置 **/
	public int startX;
	public int startY;

	/** item大小 **/
	int itemHeight;
	int itemWidth;

	/**
	 * The row and column math below divides positions by this value, so it is assumed to equal the
	 * number of columns shown.
	 */
	int numColumns = 3;

	/** item 数量, 最后一行item数量, 行数 **/
	int itemCount;
	int lastRowItems;
	int rowCount;

	/** 单击的位置 **/
	public int downPosition = -1;
	/** 拖拽起始位置 **/
	int startPosition;
	/** 拖拽对应动画执行位置 **/
	public int dragPosition;

	/** 放下的位置 **/
	int dropPosition;
	/** 动画最后执行到位置 **/
	public int animIndex;

	/** 拖拽视图 **/
	private View dragView = null;
	/** 被拖拽的item视图 **/
	ViewGroup dragItemView = null;
	private WindowManager windowManager = null;
	private WindowManager.LayoutParams windowParams = null;

	/** 点击长按与移动的偏差值 **/
	int touchOffsetX;
	int touchOffsetY;
	int dragOffsetX;
	int dragOffsetY;

	/** 拖拽缩放比例 **/
	private double dragScale = 1.0;

	/** grid 上下左右 间距 **/
	private int spacingX = 0;
	private int spacingY = 0;
	
	/**
	 * Set when a shift animation starts and cleared when the last one ends. While it is true,
	 * moves only reposition the floating image.
	 */
	boolean animating = false;
	
	/** 最后一个动画的标识，用于判断全部动画已结束 **/
	String lastAnimationString;

	/** 是否正处于编辑状态 **/
	boolean editMode = false;

	/** construct **/
	public DragGrid(Context context) {
		super(context);
		initSpacing(context);
	}

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSpacing(context);
	}

	public DragGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSpacing(context);
	}

	/**
	 * Converts spacingX from dp to pixels, rounded to the nearest pixel; with density 2.0, a value
	 * of 8 becomes 16.
	 */
	private void initSpacing(Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		spacingX = (int) (spacingX * scale + 0.5f);
	}

	public final void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Recorded on every DOWN, whether or not edit mode is on.
			downPosition = pointToPosition((int) event.getX(), (int) event.getY());// 记录点击的position
		}

		if (editMode && event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) event.getX();
			downY = (int) event.getY();
			startX = (int) event.getX();
			startY = (int) event.getY();
			final float rawX = event.getRawX();
			final float rawY = event.getRawY();

			// Replaced on every edit-mode DOWN so the listener captures this DOWN event's
			// coordinates; the event itself is recycled before a long press fires.
			setOnItemLongClickListener(new OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

					if (editMode) {
						int x = startX;
						int y = startY;
						// Set startPosition
						startPosition = position;
						dragPosition = position;
						// Returning false leaves the long press unhandled, so no drag starts on
						// the final item.
						if (startPosition == (getCount() - 1)) {
							return false;
						}
						if (getParent().getParent() instanceof SlidingUpPanelLayout) {
							((SlidingUpPanelLayout) getParent().getParent()).onChildDragStarted();
						}
						dragging = true;
						// 获取拖动对应View信息
						ViewGroup item = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
						View deleteBt = item.findViewById(R.id.deleteButton);
						deleteBt.setSelected(true);
						deleteBt.setEnabled(false);
						itemHeight = item.getHeight();
						itemWidth = item.getWidth();
						itemCount = getCount();

						// 计算行数
						int rows = itemCount / numColumns;
						lastRowItems = itemCount % numColumns;
						if (lastRowItems != 0) {
							rowCount = rows + 1;
						} else {
							rowCount = rows;
						}

						if (dragPosition != AdapterView.INVALID_POSITION) {

							// Offset of the touch inside the item. Raw coordinates minus this
							// offset place the floating image at the item's spot, keeping the same
							// grab point.
							touchOffsetX = startX - item.getLeft();
							touchOffsetY = startY - item.getTop();

							// Difference between screen and view coordinates at the press, which
							// is where the grid sits on screen.
							dragOffsetX = (int) (rawX - x);
							dragOffsetY = (int) (rawY - y);

							// 生成镜像
							dragItemView = item;
							// The old cache is destroyed first so the snapshot shows the item as
							// it looks now.
							item.destroyDrawingCache();
							item.setDrawingCacheEnabled(true);
							Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
							startDrag(bm, (int) rawX, (int) rawY);
							((GridDragAdapter) getAdapter()).setDragging(false);
							// The real item is hidden so that only the floating copy seems to
							// move.
							item.setVisibility(View.INVISIBLE);
							animating = false;
							// 拖动时，不允许Grid滚动
							requestDisallowInterceptTouchEvent(true);
							return true;

						}
					}
					return false;
				}
			});
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// MOVE events are dropped unless a drag is active, so finger movement outside a drag does
		// not scroll the grid.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (!dragging) {
				return false;
			}
			return super.dispatchTouchEvent(event);
		} else {
			return super.dispatchTouchEvent(event);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no floating image, the grid behaves like a plain GridView.
		if (dragView == null || dragPosition == INVALID_POSITION) {
			return super.onTouchEvent(event);
		}
		// The superclass still sees every event, and its return value is what this method reports.
		boolean handled = super.onTouchEvent(event);

		int x = (int) event.getX();
		int y = (int) event.getY();
		int newPostion;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			startX = x;
			downY = y;
			startY = y;
			downPosition = pointToPosition(x, y);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			dragging = false;
			// UP and CANCEL end the drag the same way: the floating window is removed and the
			// adapter is told to redraw.
			removeDragView();
			newPostion = pointToPosition(x, y);
			dropPosition = newPostion;
			
			GridDragAdapter adapter = (GridDragAdapter) getAdapter();
			adapter.setDragging(true);
			adapter.notifyDataSetChanged();
			requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:

			int moveX = (int) event.getRawX();
			int moveY = (int) event.getRawY();

			if (dragView != null) {
				// The window is positioned from raw screen coordinates minus the grab offset, so
				// the image follows the finger in screen space.
				windowParams.alpha = 0.6f;
				windowParams.x = moveX - touchOffsetX;
				windowParams.y = moveY - touchOffsetY;
				windowManager.updateViewLayout(dragView, windowParams);
			}

			// While items are sliding, no new reorder starts, though the floating image still
			// follows the finger.
			if (animating) {
				break;
			}
			newPostion = pointToPosition(x, y);

			// 当进行拖放时，如果超过最后一个位置，或者落在有效的Grid外部，则不执行;
			if (newPostion >= getCount() - 1 || newPostion == INVALID_POSITION || newPostion == dragPosition) {
				break;
			}

			int diff = 0;
			dropPosition = newPostion;
			// After this step dragPosition equals startPosition, so diff below works out to
			// dropPosition minus startPosition.
			if (dragPosition != startPosition) {
				dragPosition = startPosition;
			}
			if (dragPosition != startPosition && dragPosition == dropPosition) {
				diff = 0;
			} else {
				diff = dropPosition - dragPosition;
			}
			
			if (diff == 0) {
				break;
			}

			// Each of the iDiff items between the origin and the drop slot slides one cell toward
			// the origin.
			int iDiff = java.lang.Math.abs(diff);
			if (newPostion != dragPosition) {
				((ViewGroup) getChildAt(dragPosition)).setVisibility(INVISIBLE);
				float offsetXRatio = (float) spacingX / itemWidth;
				float offsetYRatio = (float) spacingY / itemHeight;
				float toXValue = 0;
				float toYValue = 0;
				for (int i = 0; i < iDiff; i++) {

					// Forward example with 3 columns, dragging from 1 to 4: index 2 moves left one
					// cell; index 3 starts a new row, so it moves right two cells and up one row;
					// index 4 moves left one cell.
					if (diff > 0) {
						animIndex = (dragPosition + i + 1);
						
						if (dragPosition / numColumns == animIndex / numColumns) {
							// Offsets are fractions of the item's own size (RELATIVE_TO_SELF),
							// with spacing added as a ratio of item width or height.
							toXValue = -(1.0f + offsetXRatio);
							toYValue = 0;
						} else if (animIndex % numColumns == 0 ) {
							toXValue = numColumns - 1 + (numColumns - 1 ) * offsetXRatio;
							toYValue = -(1.0f + offsetYRatio);
						} else {
							toXValue = -(1.0f + offsetXRatio);
							toYValue = 0;
						}
					} else {
						// Moving backward mirrors this. An item in the last column of a row above
						// the origin wraps down to the first column of the next row, and the
						// others shift right one cell.
						animIndex = (dragPosition - i - 1);
						
						if (dragPosition / numColumns != animIndex / numColumns) {
							if ((animIndex + 1) % numColumns == 0) {
								toXValue = -(numColumns - 1 + (numColumns - 1 ) * offsetXRatio);
								toYValue = (1.0f + offsetYRatio);								
							} else {
								toXValue = 1.0f + offsetXRatio;
								toYValue = 0;								
							}
						} else {
							toXValue = 1.0f + offsetXRatio;
							toYValue = 0;
						}
					}

					// animIndex is used directly as a child index, which relies on the full-height
					// measure keeping every item laid out.
					final ViewGroup moveView = (ViewGroup) getChildAt(animIndex);
					TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
							TranslateAnimation.RELATIVE_TO_SELF, toXValue, TranslateAnimation.RELATIVE_TO_SELF, 0,
							TranslateAnimation.RELATIVE_TO_SELF, toYValue);
					// setFillAfter keeps each item at its shifted spot until the adapter reorders
					// the data.
					animation.setFillAfter(true);
					animation.setDuration(300);
					moveView.startAnimation(animation);
					// Only the animation of the item at the drop slot is remembered, and its end
					// counts as the end of the whole shift.
					if (animIndex == dropPosition) {
						lastAnimationString = animation.toString();
					}
					animation.setAnimationListener(new TranslateAnimation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							animating = true;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
							// Matching by toString picks out the remembered animation. The data
							// then moves once per shift, and the drop slot becomes the origin for
							// the next move.
							if (animation.toString().equalsIgnoreCase(lastAnimationString)) {
								((GridDragAdapter) getAdapter()).moveItem(startPosition, dropPosition);
								startPosition = dropPosition;
								dragPosition = dropPosition;

								animating = false;
							}

						}

					});
				}
			}
			int dragRow = pointToPosition(x, y);
			if (dragRow != INVALID_POSITION) {

			}
			break;
		}
		return handled;
	}

	public final void startDrag(Bitmap bm, int x, int y) {

		removeDragView();

		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.LEFT | Gravity.TOP;
		// Puts the image so the grab point sits under the finger: screen position minus the touch
		// offset inside the item.
		windowParams.x = x - touchOffsetX;
		windowParams.y = y - touchOffsetY;

		windowParams.width = (int) (dragScale * bm.getWidth());
		windowParams.height = (int) (dragScale * bm.getHeight());

		// NOT_TOUCHABLE lets touches pass through the image to the grid beneath, so the grid keeps
		// receiving MOVE events.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0; // 镜像动画效果

		ImageView iv = new ImageView(getContext());
		iv.setImageBitmap(bm);
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// The manager is kept so that removeDragView can later remove the same view.
		windowManager.addView(iv, windowParams);
		dragView = iv;
	}

	private void removeDragView() {
		if (dragView != null) {
			windowManager.removeView(dragView);
			dragView = null;
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure at full height so every item is laid out
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
