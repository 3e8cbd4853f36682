/*
 * Two callbacks a pull list calls: one to reload, one to append more.
 */
package com.sollavio.base.ui.widget.pullrecyclerview.interfaces;

/**
 * 下拉刷新、上拉加载更多
 */
public interface OnRefreshListener2 {
    void onRefresh();

    void onLoadMore();
}
