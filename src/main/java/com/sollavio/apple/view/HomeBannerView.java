/*
 * Shows five fixed banner images in a ViewPager that acts as if it never ends. The adapter reports
 * Integer.MAX_VALUE pages and picks each page's image by position % 5, and the pager starts near
 * the middle so it can be swiped both ways. A main-thread Handler reposts one Runnable every
 * delayMilliS to turn the page, and autoPlay() and pausePlay() start and stop it. A shared touch
 * listener halts it during a drag, and the adapter reuses its ImageViews through a small pool.
 */
package com.sollavio.apple.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sollavio.apple.R;

import java.util.ArrayList;
import java.util.List;

//首页的广告状板
public class HomeBannerView extends RelativeLayout {

    private ViewPager viewPager;
    private BannerAdapter adapter;
    /**
     * Interval between automatic page turns in milliseconds; it is also the wait after a touch is
     * released.
     */
    private int delayMilliS = 2000;
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Removing any other pending post first keeps only one tick scheduled, so calling
            // autoPlay() twice before the first tick still gives one page turn per interval.
            handler.removeCallbacks(runnable);
            if (adapter == null) {
                return;
            }
            int currentItem = viewPager.getCurrentItem();
            int next = currentItem + 1;
            // Only the last position, Integer.MAX_VALUE - 1, gets here; the pager then jumps back
            // to center without animation.
            if (next >= adapter.getCount()) {
                next = center;
                viewPager.setCurrentItem(next);
            } else {
                viewPager.setCurrentItem(next, true);
            }
            handler.postDelayed(runnable, delayMilliS);
        }
    };
    /**
     * Starting page, a multiple of 5 so it maps to the first image; set in the constructor.
     */
    private int center;

    public HomeBannerView(@NonNull Context context) {
        this(context, null);
    }

    public HomeBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        // With clipping off here and on the pager, neighbouring pages draw into the 30dp side
        // margins instead of being cut off at the pager's edge.
        setClipChildren(false);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewPager = new ViewPager(context);

        {
            viewPager.setClipChildren(false);
            // Applying 1 dp gives pixels per dp, so 30 * density is 30dp in pixels, e.g. 90px at a
            // density of 3.
            float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
            layoutParams.setMargins((int) (30 * density), (int) (10 * density), (int) (30 * density), (int) (10 * density));
            //显示离界面的个数
            viewPager.setOffscreenPageLimit(3);
            viewPager.setPageMargin((int) (7 * density));
        }

        adapter = new BannerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                int index = position % 5;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        addView(viewPager, layoutParams);

        // Integer.MAX_VALUE >> 1 is 1073741823, which leaves 3 when divided by 5, so center
        // becomes 1073741820 and position % 5 there selects banner_01.
        int center = Integer.MAX_VALUE >> 1;
        //使index位于中间,才可以向两边滑动
        this.center = center - center % 5;
        viewPager.setCurrentItem(this.center);
        viewPager.setOverScrollMode(OVER_SCROLL_NEVER);
        // Stops auto-play while a finger is down and restarts the full delay on release. It
        // returns false so the pager still gets the gesture. A cancelled gesture restarts it the
        // same way as a release.
        View.OnTouchListener onTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        handler.removeCallbacksAndMessages(null);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Clearing first avoids a second pending tick; a release restarts
                        // auto-play even if pausePlay() was called earlier.
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(runnable, delayMilliS);
                        break;
                }
                return false;
            }
        };
        viewPager.setOnTouchListener(onTouchListener);
        // The adapter passes this listener to the ImageViews it builds, so touches on the images
        // also pause auto-play.
        adapter.setOnTouchListener(onTouchListener);
    }

    public void update() {

    }

    /**
     * Schedules the first tick after one interval; after that the runnable reposts itself.
     */
    public void autoPlay() {
        handler.postDelayed(runnable, delayMilliS);
    }

    public void pausePlay() {
        // Removes only pending ticks of the runnable; a later touch release can start it again.
        handler.removeCallbacks(runnable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hands touches that reach this layout outside the pager, such as in the margins, to the
        // pager so it handles them too.
        return viewPager.onTouchEvent(event);
    }


    /**
     * Views removed in destroyItem go into imageViews and instantiateItem takes them back out, so
     * ImageViews are reused instead of being built for every position.
     */
    private class BannerAdapter extends PagerAdapter {

        List<ImageView> imageViews = new ArrayList<>();
        private View.OnTouchListener onTouchListener;

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the ImageView itself as the page key, so an identity check
            // is enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView imageView = null;
            if (imageViews.isEmpty()) {
                imageView = new ImageView(container.getContext());
                // Only newly built views get the listener and scale type here; a view from the
                // pool keeps the ones it got when it was built.
                imageView.setOnTouchListener(onTouchListener);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                imageView = imageViews.remove(0);
            }
            // E.g. position 1073741822 gives index 2 and shows banner_03.
            int index = position % 5;
            if (index == 0)
                imageView.setImageResource(R.drawable.banner_01);
            else if (index == 1)
                imageView.setImageResource(R.drawable.banner_02);
            else if (index == 2)
                imageView.setImageResource(R.drawable.banner_03);
            else if (index == 3)
                imageView.setImageResource(R.drawable.banner_04);
            else if (index == 4)
                imageView.setImageResource(R.drawable.banner_05);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
            container.addView(imageView, layoutParams);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((ImageView) object);
            // The detached view goes back into the pool for the next instantiateItem.
            imageViews.add((ImageView) object);
        }

        /**
         * Only ImageViews built after this call receive the listener, because each one copies the
         * value held when it is created.
         */
        public void setOnTouchListener(OnTouchListener onTouchListener) {
            this.onTouchListener = onTouchListener;
        }
    }

}
