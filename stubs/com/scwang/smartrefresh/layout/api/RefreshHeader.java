/*
 * Stand-in for SmartRefreshLayout 1.0.3's RefreshHeader: the view shown above the content on a
 * pull-down. percent is the pulled distance over the header height.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
    void onPullingDown(float percent, int offset, int headerHeight, int extendHeight);

    void onReleasing(float percent, int offset, int headerHeight, int extendHeight);
}
