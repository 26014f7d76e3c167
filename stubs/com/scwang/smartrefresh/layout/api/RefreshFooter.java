/*
 * Stand-in for SmartRefreshLayout 1.0.3's RefreshFooter: the view shown below the content on a
 * pull-up. percent is the pulled distance over the footer height.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends RefreshInternal {
    void onPullingUp(float percent, int offset, int footerHeight, int extendHeight);

    void onPullReleasing(float percent, int offset, int footerHeight, int extendHeight);

    boolean setLoadmoreFinished(boolean finished);
}
