/*
 * Wraps a ListView in a pull-to-refresh layout and adds a footer for paged loading. Pulling down
 * resets the page counter to 1 and calls OnLoadCallback.onRefresh. Scrolling to the end and
 * stopping, or tapping the footer text, raises the counter and calls onLoadMore with the new page.
 * The caller must answer each request with loadComplete, which clears the loading flag, records
 * whether more pages exist and stops the refresh spinner. Item clicks and long clicks go to
 * optional listeners, and a refresh animation starts as soon as the view is built.
 */
package com.sollavio.base.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sollavio.base.ui.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SwipeListView extends SwipeRefreshLayout {
  Context mContext;
  private ListView mListView;
  private View mFooter;
  private ProgressBar mProgressBar;
  private TextView mContentTv;
  /**
   * Index just past the last visible row and the adapter's total row count, both written by
   * onScroll; they are equal when the end of the list, footer included, is on screen.
   */
  private int last_index;
  private int total_index;
  /**
   * Set while a load-more request is outstanding so that neither scrolling nor tapping sends a
   * second one; only loadComplete clears it.
   */
  private boolean isLoading = false;
  /**
   * Page number last requested; refresh resets it to 1 and each load-more raises it by one before
   * passing it on, so the first load-more after a refresh asks for page 2.
   */
  private int mCurPage = 1;
  /**
   * Starts false, so no load-more request is sent until the caller reports more data through
   * loadComplete(true).
   */
  private boolean mHadMore = false;
  OnSwipeItemClickListener mOnSwipeItemClickListener;
  OnItemLongClickListener mOnLongItemClickListener;
  private OnLoadCallback mLoadListener;

  public SwipeListView(Context context) {
    super(context);
    initView(context);
  }

  public SwipeListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  private void initView(Context context) {
    mContext = context;
    View v = View.inflate(context, R.layout.swipe_listview, null);
    mListView = (ListView) v.findViewById(R.id.swipe_list_view);
    addView(v);
    initLoadMore(context);
    initloadRefresh();
    initListener();
    // Runs after the listeners are set, so every new instance shows the refresh spinner straight
    // away.
    autoRefresh();
  }

  private void initListener() {
    mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnSwipeItemClickListener != null) {
          mOnSwipeItemClickListener.onItemClick(parent, view, position, id);
        }
      }
    });
    mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnLongItemClickListener != null) {
          mOnLongItemClickListener.onItemLongClick(parent, view, position, id);
        }
        // Returns true even with no listener, so the long press is consumed and no item click
        // follows it.
        return true;
      }
    });
  }


  private void initloadRefresh() {
    setOnRefreshListener(new OnRefreshListener() {
      @Override
      public void onRefresh() {
        mCurPage = 1;
        if (mLoadListener != null) {
          mLoadListener.onRefresh();
        }
      }
    });
  }

  /**
   * init listview foot view
   *
   * @param context context
   */
  private void initLoadMore(Context context) {
    mFooter = View.inflate(context, R.layout.foot_refresh_listview, null);
    mProgressBar = (ProgressBar) mFooter.findViewById(R.id.refresh_listview);
    mContentTv = (TextView) mFooter.findViewById(R.id.refresh_content);

    mListView.addFooterView(mFooter);

    mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (last_index == total_index) {
          if (scrollState == SCROLL_STATE_IDLE) {
            //加载更多
            if (!mHadMore || isLoading) {
              return;
            }
            // Reached only when the end is visible, scrolling has stopped, more pages exist and
            // nothing is loading; with no load listener the spinner shows but no request or page
            // change is made.
            mFooter.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            if (mLoadListener != null) {
              isLoading = true;
              mCurPage++;
              mLoadListener.onLoadMore(mCurPage);
            }
          }
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example firstVisibleItem 10 and 5 visible rows give 15, which matches a total of 15
        // only when the last row is showing.
        last_index = firstVisibleItem + visibleItemCount;
        total_index = totalItemCount;
        boolean enable = false;
        if (mListView != null && mListView.getChildCount() > 0) {
          // check if the first item of the list is visible
          boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
          // check if the top of the first item is visible
          boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
          // enabling or disabling the refresh layout
          enable = firstItemVisible && topOfFirstItemVisible;
        }
        // Pull-to-refresh is enabled only while the first row's top edge sits at the list's top,
        // so a downward swipe in mid-list scrolls the list instead of starting a refresh; with no
        // child views laid out it stays disabled.
        setEnabled(enable);
      }
    });

    mContentTv.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // The footer text also acts as a manual load-more button and follows the same rules as the
        // scroll path, except that with no listener or no more pages it shows the no-more-data
        // text.
        if (isLoading) {
          return;
        }
        if (mLoadListener != null && mHadMore) {
          isLoading = true;
          mCurPage++;
          mProgressBar.setVisibility(View.VISIBLE);
          mLoadListener.onLoadMore(mCurPage);
        } else {
          mProgressBar.setVisibility(View.GONE);
          mContentTv.setText("没有更多数据了");
        }
      }
    });
  }

  public void autoRefresh() {
    try {
      // Reaches SwipeRefreshLayout's private circle view and two-argument setRefreshing by
      // reflection, since the public setRefreshing takes one flag; any failure, such as a missing
      // member, is only printed and leaves the layout idle.
      Field mCircleViewField = SwipeRefreshLayout.class.getDeclaredField("mCircleView");
      mCircleViewField.setAccessible(true);
      View mCircleView = (View) mCircleViewField.get(this);
      mCircleView.setVisibility(View.VISIBLE);

      Method mRefresh = SwipeRefreshLayout.class
        .getDeclaredMethod("setRefreshing", new Class<?>[]{boolean.class, boolean.class});
      mRefresh.setAccessible(true);
      mRefresh.invoke(this, new Object[]{true, true});
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Must follow every onRefresh and onLoadMore call: it records whether more pages exist, re-opens
   * loading, shows the tap-to-load or no-more-data text, hides the footer progress bar and stops
   * the top spinner.
   */
  public void loadComplete(boolean hadMore) {
    mHadMore = hadMore;
    isLoading = false;
    if (!hadMore) {
      mProgressBar.setVisibility(View.GONE);
      mContentTv.setText("没有更多数据了");
    } else {
      mContentTv.setVisibility(View.VISIBLE);
      mProgressBar.setVisibility(View.GONE);
      mContentTv.setText("点击加载更多");
    }
    setRefreshing(false);
  }

  public void setAdapter(ListAdapter adapter) {
    mListView.setAdapter(adapter);
  }

  public void setmOnSwipeItemClickListener(OnSwipeItemClickListener onSwipeItemClickListener) {
    this.mOnSwipeItemClickListener = onSwipeItemClickListener;
    mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnSwipeItemClickListener != null) {
          mOnSwipeItemClickListener.onItemClick(parent, view, position, id);
        }
      }
    });
  }

  public void setOnItemLongListener(OnItemLongClickListener onLongItemClickListener) {
    this.mOnLongItemClickListener = onLongItemClickListener;
  }


  public void setOnLoadListener(OnLoadCallback onLoadListener) {
    this.mLoadListener = onLoadListener;
  }


  public interface OnSwipeItemClickListener {
    void onItemClick(AdapterView<?> parent, View view, int position, long id);
  }

  public interface OnItemLongClickListener {
    void onItemLongClick(AdapterView<?> parent, View view, int position, long id);
  }

  public interface OnLoadCallback {
    /**
     * 下拉刷新回调
     */
    void onRefresh();

    /**
     * 上拉加载更多回调
     */
    void onLoadMore(int curPage);
  }

}
