/*
 * Supplies one photo fragment per URL to the viewer's pager; the list must be non-null, and the
 * viewer builds this adapter only after checking it is non-empty.
 */
package com.example.eiffelyk.yijianlian.base.photoview.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.example.eiffelyk.yijianlian.base.photoview.view.YJLPhotoFragment;

import java.util.ArrayList;

public class YJLPhotoPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<String> urls;

    public YJLPhotoPagerAdapter(FragmentManager fm, ArrayList<String> urls) {
        super(fm);
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Fragments are created when the pager asks for a position, each holding only its own URL.
        return YJLPhotoFragment.newInstance(urls.get(position));
    }
}
