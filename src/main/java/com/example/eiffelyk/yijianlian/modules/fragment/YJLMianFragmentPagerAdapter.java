/*
 * Supplies ViewPager pages from a list given by the caller, casting each element to Fragment when
 * a page is requested.
 */
package com.example.eiffelyk.yijianlian.modules.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class YJLMianFragmentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * Elements must be Fragments, because getItem casts them.
	 */
	private List<?> fragments;
	private List<String> titles;

	public YJLMianFragmentPagerAdapter(FragmentManager fm, List<?> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return (Fragment) fragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Without a titles list, every page title is an empty string.
		if (titles != null) {
			return titles.get(position);
		}
		return "";
	}
}
