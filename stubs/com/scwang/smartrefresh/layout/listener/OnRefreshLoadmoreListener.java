/*
 * Stand-in for SmartRefreshLayout 1.0.3's OnRefreshLoadmoreListener: both refresh and load-more.
 */
package com.scwang.smartrefresh.layout.listener;

public interface OnRefreshLoadmoreListener extends OnRefreshListener, OnLoadmoreListener {
}
