/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.9's MultiItemEntity: a list item that tells
 * BaseMultiItemQuickAdapter which of its row layouts to use.
 */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
