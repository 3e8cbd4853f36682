/*
 * Stand-in for SmartRefreshLayout 1.1's RefreshFooter (com.scwang.smartrefresh.layout.api), which
 * no registry serves: the view under the content that SmartRefreshLayout shows while it loads
 * more, and tells what happened.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {

    View getView();

    /** Loading started. */
    void onLoading();

    /** Loading ended; noMoreData: the list has reached its end. */
    void onFinish(boolean success, boolean noMoreData);
}
