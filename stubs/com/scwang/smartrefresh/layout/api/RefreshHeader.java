/*
 * Stand-in for SmartRefreshLayout 1.1's RefreshHeader (not served by any registry here): the view
 * SmartRefreshLayout shows above its content while it is pulled down or refreshing.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshHeader {

    View getView();

    void setPrimaryColors(int... colors);

    void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);
}
