/*
 * Stand-in for SmartRefreshLayout 1.0.3's OnLoadmoreListener: called when a pull-up load starts.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadmoreListener {
    void onLoadmore(RefreshLayout refreshlayout);
}
