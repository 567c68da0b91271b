/*
 * Shows the Quran screen as two swipeable tabs, a sura list and a bookmark list, held in a
 * ViewPager fed by a FragmentAdapter and labelled by a PagerSlidingTabStrip. onCreate builds the
 * fragments, titles and adapter, binds the pager to the strip and styles the strip. The activity
 * listens for page changes itself, so onPageSelected keeps currentPage and selectedPosition in
 * step with the visible tab. onResume then uses selectedPosition to mark that tab's fragment
 * visible again.
 */
package com.dranonor.muslim.quran;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;

import com.dranonor.muslim.R;
import com.dranonor.muslim.BaseActivity;
import com.dranonor.muslim.MainActivity;
import com.dranonor.muslim.font.FontManager;
import com.dranonor.muslim.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class QuranActivity  extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Tab index shown when onCreate finishes; 0 opens the sura tab.
     */
    private int  currentPage = 0;


    // Khai bao ViewPager va FragmentPagerAdapter
    protected ViewPager viewPager;
    protected FragmentAdapter pagerAdapter;
    /**
     * Static, so it holds the instance set by the most recent onCreate.
     */
    public static FontManager fontManager;

    // Khai bao bien luu thoi diem mo activity
    private long openedAt;

    //Custom tab
    protected PagerSlidingTabStrip tabStrip;

    /**
     * Tab index read by onResume: 0 is the sura list and 1 the bookmarks, matching the order the
     * fragments are added.
     */
    protected int selectedPosition = 0;

    private SuraFragment suraFragment;
    private BookmarkFragment bookmarkFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_quran);

        this.fontManager = fontManager.getInstance(this);
        suraFragment = new SuraFragment();
        bookmarkFragment = new BookmarkFragment();

        setTitle(R.string.quran);

        setupBackButton();

        hideLeftIcon();

        setupRightButton();
        setupMenuButton();

        FragmentManager fragmentManager = getSupportFragmentManager();

        // Fragments and titles are matched by index, so both must be added in the same order.
        List<Fragment> listFragments = new ArrayList<Fragment>();

        listFragments.add(suraFragment);
        listFragments.add(bookmarkFragment);

        String[] fragmentTitles = new String[2];
        fragmentTitles[0] = this.getResources().getString(R.string.tab_sura);
        fragmentTitles[1] = this.getResources().getString(R.string.tab_bookmark);

        pagerAdapter = new FragmentAdapter(fragmentManager, listFragments, fragmentTitles);

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tab_strip);
        tabStrip.activity = this;

        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // Bind the tabs to the ViewPager
        tabStrip.setViewPager(viewPager);

        tabStrip.setOnPageChangeListener();

        tabStrip.setIndicatorColor(this.getResources().getColor(R.color.tab_selected));
        tabStrip.setTextColor(this.getResources().getColor(R.color.tab_text));
        tabStrip.setUnderlineColor(this.getResources().getColor(R.color.tab_underline));
        tabStrip.setSelectedTextColor(this.getResources().getColor(R.color.tab_selected));

        DisplayMetrics dm = this.getResources().getDisplayMetrics();

        // Converts dp to pixels for the current density; on a 2.0 density screen 4 dp gives 8
        // pixels, and the cast truncates any fraction.
        tabStrip.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, dm));
        tabStrip.setTabPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, dm));

        viewPager.setCurrentItem(currentPage);

        // Open time in milliseconds; only set here.
        openedAt = System.currentTimeMillis();

    }

    @Override
    public void onBackPressed() {
        // The default handling runs first, then MainActivity is started explicitly.
        super.onBackPressed();
        Intent intent = new Intent(QuranActivity.this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Flags the fragment of the last selected tab as visible again after the activity returns
        // to the foreground.
        pagerAdapter.getItem(selectedPosition).setUserVisibleHint(true);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {

        // Both fields take the new index, so a later onResume targets the tab the user swiped to.
        currentPage = position;
        selectedPosition = position;
        viewPager.setCurrentItem(currentPage);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View view) {
    }
}
