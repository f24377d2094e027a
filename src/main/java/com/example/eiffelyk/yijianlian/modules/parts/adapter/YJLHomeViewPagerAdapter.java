/*
 * Splits a flat list of wearing-part models into pages of up to ten and shows each page as a
 * five-column grid in a ViewPager. Each page inflates its own RecyclerView with a
 * YJLHomeViewPagerRecyAdapter over a fresh list holding that page's slice. Clicks on a grid cell
 * go to the one listener set here, with the cell index turned back into an index of the full list.
 */
package com.example.eiffelyk.yijianlian.modules.parts.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.modules.parts.model.YJLModelPartsWearing;

import java.util.ArrayList;
import java.util.List;

public class YJLHomeViewPagerAdapter extends PagerAdapter {
    private List<YJLModelPartsWearing> items;
    private BaseRecyclerViewAdapter.OnItemClickListener listener;

    /**
     * Ten items per page, laid out as two rows of five.
     */
    private int pageSize = 10;
    private int spanCount = 5;

    public YJLHomeViewPagerAdapter(List<YJLModelPartsWearing> items) {
        this.items = items;
    }

    private void onChildItemClick(int currentCount, BaseRecyclerViewAdapter adapter, View view, int position) {
        if (listener != null) {
            listener.onItemClick(adapter, view, currentCount + position);
        }
    }

    public void setOnItemClickListener(BaseRecyclerViewAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key object, so it can be removed
        // directly, and isViewFromObject compares by that same identity.
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        // This is the ceiling of size over pageSize. For 23 items, 23/10 = 2 with remainder 3,
        // giving 3 pages; 20 items give exactly 2; a null list gives 0.
        return items == null ? 0 : items.size() % pageSize == 0 ? items.size()/pageSize : (items.size()/pageSize) + 1;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Context context = container.getContext();
        View pagerItem = LayoutInflater.from(context).inflate(R.layout.layout_recycler_view, container, false);
        RecyclerView recyclerView = pagerItem.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(context, spanCount));
        List<YJLModelPartsWearing> mData = new ArrayList<>();
        // This is the first full-list index of the page, e.g. 20 for page 2. The last page runs to
        // the end of the list and every other page takes exactly pageSize items, so with 23 items
        // page 2 covers 20 to 22.
        int currentCount = pageSize * position;
        int max = getCount() - 1 == position ? items.size() : pageSize + currentCount;
        for (int i = currentCount; i < max; i++) {
            mData.add(items.get(i));
        }
        BaseRecyclerViewAdapter adapter = new YJLHomeViewPagerRecyAdapter(R.layout.item_yjl_home_view_pager_recy, mData);
        recyclerView.setAdapter(adapter);
        // The child reports a position within its page; adding currentCount turns position 3 on
        // page 2 into index 23 of the full list.
        adapter.setOnItemClickListener((childAdapter, view, p) -> onChildItemClick(currentCount, childAdapter, view, p));
        container.addView(pagerItem);
        return pagerItem;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
