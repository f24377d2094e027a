/*
 * Adds a fixed pixel gap above each RecyclerView item.
 */
package com.example.eiffelyk.yijianlian.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpaceItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Views whose position is -1 get no gap; only top is set, so the first item is also pushed
        // down.
        if (parent.getChildPosition(view) != -1)
            outRect.top = spacing;
    }
}
