/*
 * Wraps a vertical RecyclerView in a SwipeRefreshLayout to add pull-to-refresh, load-more at the
 * end of the list, and header views placed before the caller's items. A pull or autoRefresh runs
 * refresh, which sets BOTH mode, marks loading and calls onRefresh. A downward scroll that reaches
 * the end calls onLoadMore. Both paths set mLoading, and only compelete clears it, so the caller
 * must call compelete when each request ends or no further load-more will fire. setAdapter wraps
 * the caller's adapter so that headers take the first positions.
 */
package com.sollavio.base.ui.widget.pullrecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sollavio.base.ui.widget.pullrecyclerview.interfaces.OnRefreshListener2;
import com.sollavio.base.ui.widget.pullrecyclerview.mode.Mode;

import java.util.ArrayList;
import java.util.List;

/**
 * 可下拉刷新、上拉加载更多、带头部的RecyclerView
 */
public class CircleRecyclerView extends FrameLayout {

    private final SwipeRefreshLayout mRefreshLayout;
    private final RecyclerView mRecyclerView;
    private final List<View> mHeaders = new ArrayList<>();
    private OnRefreshListener2 mRefreshListener;
    private OnPreDispatchTouchListener mPreDispatchTouchListener;
    /**
     * BOTH allows load-more and REFRESH blocks it. refresh() always resets this to BOTH, so
     * REFRESH must be set again after each refresh to keep load-more off.
     */
    private Mode mMode = Mode.BOTH;
    /**
     * True from a refresh or load-more request until compelete(). It stops onLoadMore from firing
     * again on every scroll step.
     */
    private boolean mLoading;

    public CircleRecyclerView(Context context) {
        this(context, null);
    }

    public CircleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshLayout = new SwipeRefreshLayout(context);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRefreshLayout.addView(mRecyclerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Fires only when the list moved downward and can scroll no further toward the
                // end, for example when the last row is fully shown and the user keeps dragging
                // up.
                if (dy > 0 && mMode == Mode.BOTH && !mLoading && mRefreshListener != null
                        && !recyclerView.canScrollVertically(1)) {
                    mLoading = true;
                    mRefreshListener.onLoadMore();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Headers show in the order added. The wrapper reads this list on every call.
     */
    public void addHeaderView(View header) {
        mHeaders.add(header);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // Each call creates a new wrapper, which registers an observer on the given adapter.
        mRecyclerView.setAdapter(new HeaderAdapter(adapter));
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2 listener) {
        mRefreshListener = listener;
    }

    public void setOnPreDispatchTouchListener(OnPreDispatchTouchListener listener) {
        mPreDispatchTouchListener = listener;
    }

    /**
     * 显示刷新中并回调onRefresh
     */
    public void autoRefresh() {
        // setRefreshing only shows the spinner and does not call the refresh listener, so
        // refresh() is called directly.
        mRefreshLayout.setRefreshing(true);
        refresh();
    }

    /**
     * 刷新或加载结束
     */
    public void compelete() {
        // Re-enables load-more and hides the spinner; the same call ends either kind of request.
        mLoading = false;
        mRefreshLayout.setRefreshing(false);
    }

    private void refresh() {
        mMode = Mode.BOTH;
        mLoading = true;
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // A listener returning true consumes the event here, before the refresh layout or the list
        // sees it.
        if (mPreDispatchTouchListener != null && mPreDispatchTouchListener.onPreTouch(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnPreDispatchTouchListener {
        boolean onPreTouch(MotionEvent ev);
    }

    /**
     * 在内部适配器前面加上头部
     */
    private class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Header i gets the view type Integer.MIN_VALUE + i. For example, the third header is
         * MIN_VALUE + 2, which onCreateViewHolder maps back to index 2.
         */
        private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;
        private final RecyclerView.Adapter inner;

        HeaderAdapter(RecyclerView.Adapter inner) {
            this.inner = inner;
            // Every inner change is forwarded as a full refresh, so inner positions never need
            // shifting by the header count.
            inner.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            if (position < mHeaders.size()) {
                return TYPE_HEADER_BASE + position;
            }
            // Positions past the headers are shifted down by the header count: with 2 headers,
            // position 5 is inner item 3.
            return inner.getItemViewType(position - mHeaders.size());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + mHeaders.size()) {
                View header = mHeaders.get(viewType - TYPE_HEADER_BASE);
                if (header.getLayoutParams() == null) {
                    // A header without layout params gets full width and its own content height.
                    header.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                }
                return new RecyclerView.ViewHolder(header) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Headers are fixed views and need no binding, so only inner rows are forwarded.
            if (position >= mHeaders.size()) {
                inner.onBindViewHolder(holder, position - mHeaders.size());
            }
        }

        @Override
        public int getItemCount() {
            return mHeaders.size() + inner.getItemCount();
        }
    }
}
