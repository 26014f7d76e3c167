/*
 * Stand-in for SmartRefreshLayout 1.0.3's DefaultRefreshHeaderCreater (library spelling): the
 * global factory for the header of every SmartRefreshLayout.
 */
package com.scwang.smartrefresh.layout.api;

import android.content.Context;

public interface DefaultRefreshHeaderCreater {
    RefreshHeader createRefreshHeader(Context context, RefreshLayout layout);
}
