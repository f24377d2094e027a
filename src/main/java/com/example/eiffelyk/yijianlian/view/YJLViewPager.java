/*
 * Adds a switch to the support ViewPager that turns swiping between pages off and on.
 */
package com.example.eiffelyk.yijianlian.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class YJLViewPager extends ViewPager {
    private boolean scrollEnabled = true;

    public YJLViewPager(@NonNull Context context) {
        super(context);
    }

    public YJLViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * When scrolling is disabled, the short-circuit skips the pager's own handling and returns
     * false, so touches neither get intercepted nor move pages.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnabled && super.onTouchEvent(ev);
    }

    /**
     * The new value applies from the next touch event on.
     */
    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }
}
