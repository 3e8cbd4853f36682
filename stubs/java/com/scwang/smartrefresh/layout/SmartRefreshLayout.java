/*
 * Stand-in for SmartRefreshLayout 1.1 (com.scwang.smartrefresh.layout), which no registry serves.
 * A vertical LinearLayout that hosts its one content child (the list) and puts the footer under
 * it. When the content is at its end and the user pulls up, or a RecyclerView is scrolled to its
 * end, it starts loading more: it shows the footer and calls the OnLoadMoreListener, once, until
 * finishLoadMore... is called. finishLoadMoreWithNoMoreData stops further loading until the next
 * finishLoadMore(true). Pull-down refresh has no listener in the app; its switch is only kept.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * The real SmartRefreshLayout is a ViewGroup that drags and animates its header and footer. This
 * LinearLayout only shows or hides the footer, with no drag or animation.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private View content;
    private RefreshFooter footer;
    private OnLoadMoreListener loadMoreListener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private boolean loading;
    private boolean noMoreData;
    private float downY;
    private final int touchSlop;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                loadMore();
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0 && content == null) {
            setContent(getChildAt(0));
        }
    }

    private void setContent(View view) {
        content = view;
        // The content's XML layout params are always replaced with full width and weight 1, so it
        // fills the height above the footer; the real layout keeps the child's own params.
        content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(scrollListener);
        }
        if (footer == null) {
            setRefreshFooter(new ClassicsFooter(getContext()));
        }
    }

    @Override
    public RefreshLayout setRefreshFooter(RefreshFooter newFooter) {
        if (footer != null) {
            removeView(footer.getView());
        }
        footer = newFooter;
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (content == null && getChildCount() > 1) {
            setContent(getChildAt(0));
        }
        updateFooter();
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        updateFooter();
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        // Loading ends and the footer is hidden at once, while the real finishLoadMore closes the
        // footer after a short animated delay.
        loading = false;
        noMoreData = false;
        if (footer != null) {
            footer.onFinish(success, false);
        }
        updateFooter();
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
        if (footer != null) {
            footer.onFinish(true, true);
        }
        updateFooter();
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                // Loading starts when the finger is lifted after an upward move past the touch
                // slop. The real library starts it when the footer is dragged past its threshold.
                if (downY - ev.getY() > touchSlop && content != null && !content.canScrollVertically(1)) {
                    loadMore();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void loadMore() {
        if (!enableLoadMore || loading || noMoreData || loadMoreListener == null) {
            return;
        }
        loading = true;
        if (footer != null) {
            footer.onLoading();
        }
        updateFooter();
        loadMoreListener.onLoadMore(this);
    }

    private void updateFooter() {
        if (footer != null) {
            footer.getView().setVisibility(enableLoadMore && (loading || noMoreData) ? VISIBLE : GONE);
        }
    }
}
