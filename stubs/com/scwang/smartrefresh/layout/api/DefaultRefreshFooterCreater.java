/*
 * Stand-in for SmartRefreshLayout 1.0.3's DefaultRefreshFooterCreater (library spelling): the
 * global factory for the footer of every SmartRefreshLayout.
 */
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshFooterCreater {
    RefreshFooter createRefreshFooter(Context context, RefreshLayout layout);
}
