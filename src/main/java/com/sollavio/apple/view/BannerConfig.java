/*
 * Builds an auto-scrolling image banner. BannerConfig holds the ImageView scale type, and its
 * inner BannerView and BannerAdapter, which must be created through a BannerConfig instance, both
 * read it. BannerView inflates a ViewPager above a row of dots, and notifyDataSetChanged builds
 * the dots and a BannerAdapter whose page count is maxCount, so pages run far past the list and
 * are wrapped onto it by modulo. A main-thread Handler reposts a runnable that advances one page
 * every delayMilliS; touch down pauses it and up or cancel restarts it. Call notifyDataSetChanged
 * once the list is filled, then autoPlay; pausePlay stops the timer.
 */
package com.sollavio.apple.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sollavio.apple.R;
import com.sollavio.base.utils.ImageLoader;
import com.sollavio.base.utils.ScreenUtil;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class BannerConfig {

    /**
     * Applied only when BannerAdapter creates a new ImageView, not to recycled ones.
     */
    private final ImageView.ScaleType scaleType;

    public BannerConfig(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public class BannerView<T extends Banner> extends RelativeLayout {
        private final ViewPager viewPager;
        private final LinearLayout llDots;
        /**
         * Handed to the adapter as its page count; at Integer.MAX_VALUE the pager is effectively
         * endless.
         */
        private int maxCount = Integer.MAX_VALUE;
        /**
         * Milliseconds between auto-advances, and the wait after a touch is released.
         */
        private int delayMilliS = 4000;
        /**
         * The main looper keeps the runnable's pager calls on the UI thread.
         */
        private Handler handler = new Handler(Looper.getMainLooper());
        private Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Removing any other pending copy first keeps at most one queued, even if autoPlay
                // was called more than once.
                handler.removeCallbacks(runnable);
                // With no adapter yet, or one or zero banners, nothing is reposted and the loop
                // ends until autoPlay is called again.
                if (bannerAdapter != null && allBannerList.size() > 1) {
                    int position = viewPager.getCurrentItem() + 1;
                    // At the last virtual page it jumps without animation to the middle, rounded
                    // down to a multiple of the list size so the same banner order continues. With
                    // count 2147483647 and 4 banners, pos is 1073741823, 1073741823 % 4 is 3, and
                    // realPos 1073741820 shows banner 0.
                    if(position >= bannerAdapter.getCount()) {
                        int pos = bannerAdapter.getCount() / 2;
                        int realPos = pos - pos % allBannerList.size();
                        viewPager.setCurrentItem(realPos);
                    } else {
                        viewPager.setCurrentItem(position, true);
                    }
                    // Reposting here is what keeps auto-play running.
                    handler.postDelayed(runnable, delayMilliS);
                }
            }
        };

        private BannerAdapter<T> bannerAdapter;
        /**
         * Held by reference; notifyDataSetChanged reads its current contents.
         */
        private List<T> allBannerList;

        private OnItemClickListener onItemClickListener;


        public BannerView(Context context, List<T> allList) {
            super(context);
            allBannerList = allList;
            LayoutInflater.from(context).inflate(R.layout.layout_view_banner, this, true);
            viewPager = this.findViewById(R.id.viewPager);
            llDots = this.findViewById(R.id.ll_dots);
            viewPager.setOverScrollMode(ViewPager.OVER_SCROLL_NEVER);
            // Down stops auto-advance and up or cancel restarts the full delay, so the pager never
            // moves on its own during a drag; returning false lets the ViewPager still handle the
            // swipe.
            viewPager.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            handler.removeCallbacks(runnable);
                            handler.postDelayed(runnable, delayMilliS);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            handler.removeCallbacks(runnable);
                            handler.postDelayed(runnable, delayMilliS);
                            break;
                        case MotionEvent.ACTION_DOWN:
                            handler.removeCallbacks(runnable);
                            break;
                    }
                    return false;
                }
            });


            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Wraps the virtual page onto a banner index with the list captured from the
                    // constructor argument.
                    position = position % allList.size();
                    // Dots exist only for 2 to 10 banners, so with no dots the recoloring is
                    // skipped.
                    if (position < llDots.getChildCount()) {
                        for (int x = 0; x < llDots.getChildCount(); x++) {
                            View item = llDots.getChildAt(x);
                            if (x == position) {
                                item.setBackgroundResource(R.drawable.shape_oval_white);
                            } else {
                                item.setBackgroundResource(R.drawable.shape_oval_gray);
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

        /**
         * Posts without removing first; a duplicate post is harmless because the runnable removes
         * other pending copies when it runs.
         */
        public void autoPlay(){
            handler.postDelayed(runnable, delayMilliS);
        }

        public void pausePlay(){
            handler.removeCallbacks(runnable);
        }


        /**
         * Rebuilds the dots and the adapter from allBannerList and resets to page 0. It also
         * cancels the timer and does not restart it, so autoPlay must be called afterwards.
         */
        public void notifyDataSetChanged() {
            llDots.removeAllViews();

            // Dots are drawn only for 2 to 10 banners; one banner or more than ten gets no dots.
            if (allBannerList.size() > 1 && allBannerList.size() <= 10) {
                for (int i = 0; i < allBannerList.size(); i++) {
                    View item = new View(getContext());
                    // The red background is replaced right below by white for the first dot and
                    // gray for the rest.
                    item.setBackgroundResource(R.drawable.shape_oval_red);
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(ScreenUtil.dip2px(6), ScreenUtil.dip2px(6));
                    layoutParams.rightMargin = ScreenUtil.dip2px(3);
                    layoutParams.leftMargin = ScreenUtil.dip2px(3);
                    if (i == 0) {
                        item.setBackgroundResource(R.drawable.shape_oval_white);
                    } else {
                        item.setBackgroundResource(R.drawable.shape_oval_gray);
                    }
                    llDots.addView(item, layoutParams);
                }
            }
            handler.removeCallbacks(runnable);
            // A fresh adapter each time starts with an empty view cache.
            bannerAdapter = new BannerAdapter<>(allBannerList,maxCount);

            // The adapter gives this listener to every ImageView it creates, so touching an image
            // pauses and resumes the timer just as touching the pager does.
            bannerAdapter.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            handler.removeCallbacks(runnable);
                            handler.postDelayed(runnable, delayMilliS);
                            break;
                        case MotionEvent.ACTION_DOWN:
                            handler.removeCallbacks(runnable);
                            break;
                    }
                    return false;
                }
            });

            // The view's listener is read at click time, so setOnItemClickListener may be called
            // before or after this.
            bannerAdapter.setOnItemClickListener((position, banner) -> {
                if(onItemClickListener != null) {
                    onItemClickListener.onItemClick(position, banner);
                }


            });
            viewPager.setAdapter(bannerAdapter);
            bannerAdapter.notifyDataSetChanged();
            // Starts at virtual page 0, which has no earlier page to swipe back to.
            viewPager.setCurrentItem(0);
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
        }
    }

    /**
     * Pager adapter that reports a fixed count and wraps positions onto the banner list. An empty
     * list reports no pages.
     */
    public class BannerAdapter<T extends Banner> extends PagerAdapter {
        private List<T> bannerList;
        private View.OnTouchListener onTouchListener;
        private int count;
        private OnItemClickListener onItemClickListener;


        /**
         * Recycled page views; destroyItem clears it before adding, so it holds at most one view.
         */
        private List<ImageView> caches = new ArrayList<>();

        public BannerAdapter(List<T> bannerList, int count) {
            this.bannerList = bannerList;
            this.count = count;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Maps the virtual position to a list index, so position 9 with 4 banners shows banner
            // 1.
            final int finalPosition = position % bannerList.size();
            final T banner = bannerList.get(finalPosition);
            ImageView bannerImageView;
            // Only a new view gets the touch listener and scale type; a recycled one keeps those
            // from its creation.
            if (caches.isEmpty()) {
                bannerImageView = new ImageView(container.getContext());
                bannerImageView.setOnTouchListener(onTouchListener);
                bannerImageView.setScaleType(scaleType);


            } else {
                bannerImageView = caches.remove(0);
            }
            // The click listener is set again on every bind so a recycled view reports its current
            // banner and wrapped index.
            bannerImageView.setOnClickListener(v -> {
                if (onItemClickListener != null){
                    onItemClickListener.onItemClick(finalPosition, banner);
                }
            });
            // The same color serves as placeholder while loading and as the error image.
            ImageLoader.getInstance().load(
                    container.getContext(),
                    banner.imageUrl(),
                    bannerImageView,
                    new RequestOptions()
                            .placeholder(R.color.base_F2F2F2)
                            .error(R.color.base_F2F2F2)
            );
            container.addView(bannerImageView);
            return bannerImageView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its own ImageView, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public int getCount() {
            return bannerList.isEmpty() ? 0 : count;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            final ImageView bannerImageView = (ImageView) object;
            container.removeView(bannerImageView);
            // Drops any earlier cached view so only the most recently destroyed one is kept for
            // reuse.
            if (!caches.isEmpty()) {
                caches.clear();
            }
            caches.add(bannerImageView);


        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public void setOnTouchListener(View.OnTouchListener onTouchListener) {
            this.onTouchListener = onTouchListener;
        }
    }

    /**
     * The adapter reads only imageUrl; htmlUrl is not used in this class.
     */
    public interface Banner {
        String imageUrl();

        String htmlUrl();
    }

    /**
     * The position is the wrapped list index, not the virtual pager position.
     */
    public interface OnItemClickListener {
        public void onItemClick(int position, Banner banner);
    }
}
