/*
 * Stand-in for SmartRefreshLayout 1.0.3's RefreshLayout: the pull-to-refresh layout as listeners,
 * headers and footers see it.
 */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

public interface RefreshLayout {
    void setOnRefreshListener(OnRefreshListener listener);

    void setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener);

    void setEnableRefresh(boolean enable);

    void setEnableLoadmore(boolean enable);

    boolean isEnableLoadmore();

    boolean autoRefresh();

    void finishRefresh();

    void finishLoadmore();

    /** Color resources handed to the header and footer as their primary colors. */
    void setPrimaryColorsId(int... colorIds);

    /** Content offset per pixel of finger movement while pulling. */
    void setDragRate(float rate);
}
