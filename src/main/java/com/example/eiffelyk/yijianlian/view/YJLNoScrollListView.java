/*
 * ListView that measures tall enough to hold every row, so inside a scrolling parent it shows all
 * items instead of scrolling itself.
 */
package com.example.eiffelyk.yijianlian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class YJLNoScrollListView extends ListView {
    public YJLNoScrollListView(Context context) {
        super(context);
    }

    public YJLNoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YJLNoScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the parent's height spec with AT_MOST and a huge size that still fits the
        // spec's size bits, so the list sizes to its full content.
        int specH = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, specH);
    }
}
