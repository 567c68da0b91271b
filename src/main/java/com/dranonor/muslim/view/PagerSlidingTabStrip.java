/*
 * setViewPager creates one equal-width tab per adapter page and installs PageListener on the
 * pager, so it must be called after the pager has its adapter. PageListener stores the scroll
 * position and fraction, which onDraw uses to slide the indicator. It stores the selected page,
 * which updateTabs uses to colour titles, and then forwards each event to the delegate. To get a
 * delegate, set the activity field to an OnPageChangeListener and then call
 * setOnPageChangeListener.
 */
package com.dranonor.muslim.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled from the adapter's page titles. The current
 * tab's title takes the selected text colour and an indicator under it follows the pager's
 * scrolling; a line runs under the whole row. Tapping a tab shows its page.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    /** The screen that hosts the strip; setOnPageChangeListener hands it the pager's page events. */
    public Activity activity;

    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private final Paint paint = new Paint();
    /**
     * The page at the left edge of the current scroll, as reported by onPageScrolled.
     */
    private int currentPosition;
    /**
     * The fraction from 0 to 1 of the way from currentPosition toward the next page.
     */
    private float currentPositionOffset;
    /**
     * This is kept apart from currentPosition because the indicator moves during a swipe, while
     * the title colour changes only when a page is selected.
     */
    private int selectedPosition;
    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int textColor = 0xFF666666;
    private int selectedTextColor = 0xFF666666;
    /**
     * Heights and padding are in pixels. The constructor converts dp values: at density 2 it gives
     * a 6 px indicator, a 4 px underline and 48 px padding.
     */
    private int indicatorHeight;
    private final int underlineHeight;
    private int tabPadding;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw by default, and the underline and indicator are drawn there.
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        indicatorHeight = (int) (3 * density);
        underlineHeight = (int) (2 * density);
        tabPadding = (int) (24 * density);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        // This replaces any listener already on the pager. Other listeners receive events only
        // through the delegate.
        pager.setOnPageChangeListener(new PageListener());
        // Clearing the tabs first lets a second call rebuild them without duplicates.
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Zero width with weight 1 splits the strip equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Both positions start at the pager's page, so the indicator and the colours agree before
        // any scroll.
        selectedPosition = currentPosition = pager.getCurrentItem();
        updateTabs();
    }

    /** Passes the pager's page events on to the hosting activity. */
    public void setOnPageChangeListener() {
        // The cast happens now: a non-null activity that is not an OnPageChangeListener throws
        // ClassCastException. A null activity leaves the delegate null, and then nothing is
        // forwarded.
        delegatePageListener = (ViewPager.OnPageChangeListener) activity;
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlineColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabs();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabs();
    }

    public void setIndicatorHeight(int px) {
        indicatorHeight = px;
        invalidate();
    }

    public void setTabPadding(int px) {
        tabPadding = px;
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        // The underline is drawn first and across the full width, so the indicator is painted over
        // it.
        canvas.drawRect(0, height - underlineHeight, getWidth(), height, paint);
        // With no tabs, getChildAt would return null.
        if (getChildCount() == 0) {
            return;
        }
        View tab = getChildAt(currentPosition);
        float left = tab.getLeft();
        float right = tab.getRight();
        // The indicator slides toward the next tab in proportion to the offset. For example, with
        // tab 1 at 100–200, tab 2 at 200–300 and offset 0.25, it spans 125–225. The last tab has
        // no next tab, so no sliding happens there.
        if (currentPositionOffset > 0f && currentPosition < getChildCount() - 1) {
            View next = getChildAt(currentPosition + 1);
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        paint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, paint);
    }

    private final class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            // The indicator is redrawn on every scroll step.
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            updateTabs();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
