/*
 * Chooses whether a pull list offers load-more as well as refresh.
 */
package com.sollavio.base.ui.widget.pullrecyclerview.mode;

/**
 * REFRESH：只能下拉刷新；BOTH：刷新和加载更多
 */
public enum Mode {
    REFRESH, BOTH
}
