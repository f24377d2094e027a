/*
 * Feeds a ViewPager from a caller-supplied fragment list and a parallel title array. The page
 * count comes from the titles, so the fragment list needs at least as many entries. Item IDs and
 * positions are chosen so that setData with new titles makes the pager fetch fresh items.
 */
package com.example.eiffelyk.yijianlian.modules.order.fragment;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
* 我的订单的pager Fragment viewpager
*/

public class YJLOrderFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<?> fragments;
    private CharSequence[] titles;

    public YJLOrderFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setData(List<?> fragments, CharSequence[] titles) {
        this.fragments = fragments;
        this.titles = titles;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no titles the pager is empty, even if fragments were set.
        return titles == null ? 0 : titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is taken from the title's hash, so two pages with equal titles get the same ID.
        return titles[position].hashCode();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null ? titles[position] : "";
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every item as gone makes the pager drop its pages and fetch them again after
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    public YJLOrderFragmentPagerAdapter(FragmentManager fm, List<?> fragments, CharSequence[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

}
