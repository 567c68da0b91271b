/*
 * Serves a fixed list of fragments to a ViewPager, one per page, with tab titles taken from a
 * parallel array.
 */
package com.dranonor.muslim.quran;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments = null;
    private CharSequence[] titles;

    public FragmentAdapter(FragmentManager fm, List<Fragment> list, CharSequence[] tabTitles) {
        super(fm);
        this.fragments = list;
        this.titles = tabTitles;
    }

    public int getCount() {
        return this.fragments.size();
    }

    public Object instantiateItem(ViewGroup vg, int position) {
        return super.instantiateItem(vg, position);
    }

    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    public CharSequence getPageTitle(int position) {
        // An index outside the titles array gives an empty title. For example, with 3 pages and 2
        // titles, page 2 is untitled.
        return position >= this.titles.length || position < 0 ? "" : this.titles[position];
    }
}
