/*
 * Stand-in for SmartRefreshLayout 1.0.3's RefreshState: the states SmartRefreshLayout reports to
 * its header and footer through onStateChanged.
 */
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    PullToUpLoad,
    ReleaseToLoad,
    Loading
}
