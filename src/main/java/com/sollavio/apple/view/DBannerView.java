/*
 * Shows a swipeable image carousel. The item list feeds MyPagerAdapter, which inflates one page
 * per position and loads that page's image with Glide from a URL, an app resource or a file path.
 * A row of dots under the pager enables only the dot for the current page, and selecting a page
 * stores its index in currentItem. When started, a single-thread scheduler advances currentItem
 * every two seconds and posts a message to a Handler, so the ViewPager is moved on the UI thread.
 * Until data arrives through setData, setDrawableData or addData, the pager shows at most the
 * placeholder page.
 */
package com.sollavio.apple.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DBannerView extends RelativeLayout {
    /**
     * Index the auto-scroll moves to next; ScrollTask writes it on the scheduler thread and page
     * selection writes it on the UI thread.
     */
    private int currentItem = 0;

    private ViewPager viewPager;
    private LinearLayout dot_layout;
    private TextView tv_intro;
    private MyPagerAdapter mAdapter;
    private BannerViewItemClickListener mListener;
    private ArrayList<BannerBean> list = new ArrayList<>();
    /**
     * URLs already handed to Glide; a URL is added the first time a page for it is built.
     */
    private ArrayList<String> cacheList = new ArrayList<>();
    private ScheduledExecutorService scheduledExecutorService;
    private ScrollTask task;
    private int defaultId;//默认图占位id

    public DBannerView(Context context) {
        super(context);
        init(context);
    }

    public DBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Created when the view is constructed, so its messages run on that thread's looper, normally
     * the UI thread. ScrollTask posts here because the ViewPager may only be changed from that
     * thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(currentItem);
        }
    };

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.banner_view, this);
        viewPager = view.findViewById(R.id.viewPager);
        tv_intro = view.findViewById(R.id.tv_intro);
        dot_layout = view.findViewById(R.id.dot_layout);
    }

    private void initListener() {
        // Keeps up to four pages on each side of the current one alive, so nearby pages are not
        // re-inflated on every swipe.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Refreshes the dots first, then syncs currentItem so the next auto-scroll tick
                // continues from the page the user chose.
                updateIntroAndDot();
                currentItem = position;
            }
        });
    }

    private void initPointers() {
        // A single image gets no dots; with an empty list the old dots are cleared and none are
        // added.
        if (list == null || list.size() == 1) return;
        dot_layout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            View view = new View(getContext());
            // Sizes are raw pixels, not dp: each dot is 13 by 13 px, with a 10 px gap before every
            // dot except the first.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(13, 13);
            if (i != 0) params.leftMargin = 10;
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.banner_pointer_selecto);
            dot_layout.addView(view);
        }
    }

    private void updateIntroAndDot() {
        if (list.size() == 0) return;
        // The modulo keeps the index inside the list; with 3 items, page 4 would enable dot index
        // 1.
        int pos = viewPager.getCurrentItem() % list.size();
        for (int i = 0; i < dot_layout.getChildCount(); i++) {
            dot_layout.getChildAt(i).setEnabled(i == pos);
        }
    }

    public MyPagerAdapter getBannerAdapter() {
        if (mAdapter == null) {
            mAdapter = new MyPagerAdapter();
        }
        return mAdapter;
    }

    public void startAutoChange() {
        // Auto-scroll needs at least two items. A second call while it is running is ignored
        // because the executor already exists.
        if (list.size() <= 1) return;
        if (scheduledExecutorService == null) {
            task = new ScrollTask();
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            // The first advance comes after two seconds, then one every two seconds at a fixed
            // rate.
            scheduledExecutorService.scheduleAtFixedRate(task, 2, 2, TimeUnit.SECONDS);
        }
    }

    public void stopAutoChange() {
        if (scheduledExecutorService != null) {
            // The executor is dropped after shutdown so that a later startAutoChange builds a
            // fresh one.
            scheduledExecutorService.shutdown();
            scheduledExecutorService = null;
        }
        task = null;
    }

    public void setDrawableData(int[] resIds) {
        // Appends to the current items rather than replacing them, then rebuilds the dots and
        // reattaches the adapter.
        for (int i = 0; i < resIds.length; i++) {
            list.add(new BannerBean(BannerBean.ImageType.APP_RESOURCE, resIds[i]));
        }
        initPointers();
        initListener();
        viewPager.setAdapter(getBannerAdapter());
        updateIntroAndDot();
    }

    public void setData(List<BannerBean> list) {
        // Replaces the items; a null argument leaves the banner unchanged. Setting the adapter
        // again makes the pager rebuild its pages from the new list.
        if (this.list == null || list == null) return;
        this.list.clear();
        this.list.addAll(list);
        initPointers();
        initListener();
        viewPager.setAdapter(getBannerAdapter());
        updateIntroAndDot();
    }

    public void addData(List<BannerBean> list) {
        if (this.list == null || list == null) return;
        // Appends without resetting the adapter; the dots are rebuilt for the new count.
        this.list.addAll(list);
        initPointers();
        getBannerAdapter().notifyDataSetChanged();
        updateIntroAndDot();
    }

    public void setOnItemClickListener(BannerViewItemClickListener mListener) {
        this.mListener = mListener;
        // The whole banner also gets a click handler that reports the item for the current page,
        // alongside the per-image handler set in instantiateItem.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && list.size() > 0) {
                    int pos = viewPager.getCurrentItem() % list.size();
                    mListener.ItemClick(list.get(pos), pos);
                }
            }
        });
    }

    public int getDefaultId() {
        return defaultId;
    }

    public void setDefaultId(int defaultId) {
        this.defaultId = defaultId;
    }

    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // An empty list still yields one page, which instantiateItem fills with the defaultId
            // placeholder.
            return list == null || list.size() == 0 ? 1 : list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A new page view is inflated for each position; destroyItem removes it when the pager
            // drops it.
            View view = View.inflate(getContext(), R.layout.adapter_banner, null);
            ImageView imageView = view.findViewById(R.id.image);

            imageView.setOnClickListener(new OnClickListener() {//为 item的监听事件
                @Override
                public void onClick(View v) {
                    if (mListener != null && list.size() > 0) {
                        int pos = viewPager.getCurrentItem() % list.size();
                        mListener.ItemClick(list.get(pos), pos);
                    }
                }
            });

            if (list.size() == 0) {
                imageView.setBackgroundResource(defaultId);
            } else {
                BannerBean bean = list.get(position % list.size());
                // A null type is treated as a network image.
                if (bean.getType() == BannerBean.ImageType.NET_IMAGE || bean.getType() == null) {//网络加载
                    if (cacheList.contains(bean.getUrl())) {
                        Glide.with(getContext()).load(bean.getUrl()).into(imageView);
                    } else {
                        if (bean.getDefaultImg() == 0 || bean.getErrorImg() == 0) {//无占位图
                            Glide.with(getContext()).load(bean.getUrl()).into(imageView);
                        } else {//有占位图
                            Glide.with(getContext()).load(bean.getUrl()).into(imageView);
                        }
                        // Records the URL so that later pages with the same URL take the first
                        // branch.
                        cacheList.add(bean.getUrl());
                    }
                } else if (bean.getType() == BannerBean.ImageType.APP_RESOURCE) {//本地加载
                    Glide.with(getContext()).load(bean.getIconResId()).into(imageView);
                } else if (bean.getType() == BannerBean.ImageType.LOCAL_FILE) {
                    Glide.with(getContext()).load(bean.getPath()).into(imageView);
                }
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private class ScrollTask implements Runnable {
        @Override
        public void run() {
            synchronized (viewPager) {
                // Wraps after the last index: with three items the sequence is 0, 1, 2, 0.
                if (currentItem >= list.size() - 1) {
                    currentItem = 0;
                } else {
                    currentItem++;
                }
                // The page change itself happens in the handler on the UI thread, not here.
                handler.obtainMessage().sendToTarget();
            }
        }
    }

    public interface BannerViewItemClickListener {
        /**
         * Receives the clicked item and its index in the list.
         */
        void ItemClick(BannerBean bean, int position);
    }
}
