/*
 * Stand-in for SmartRefreshLayout 1.1's RefreshState (not served by any registry here): the
 * states the stand-in SmartRefreshLayout passes through and reports to its header and footer.
 */
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing, PullUpToLoad, ReleaseToLoad, Loading
}
