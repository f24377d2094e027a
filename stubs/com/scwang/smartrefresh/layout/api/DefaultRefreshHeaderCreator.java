/*
 * Stand-in for SmartRefreshLayout 1.1's DefaultRefreshHeaderCreator (not served by any registry
 * here): builds the header of each SmartRefreshLayout (see SmartRefreshLayout.setDefaultRefreshHeaderCreator).
 */
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreator {

    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
