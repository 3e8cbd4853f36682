/*
 * Shows a list of menu entries as swipeable pages with a row of dot indicators beneath.
 * setMenuList hands the list to a new MenuViewPagerAdapter, rebuilds one radio button per page and
 * checks the first. A page-change listener then keeps the checked dot in step with the visible
 * page. Nothing is shown until setMenuList is called.
 */
package com.sollavio.base.ui.widget.menuPageView;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.sollavio.base.ui.R;
import com.sollavio.base.utils.ScreenUtil;

import java.util.ArrayList;

public class MenuPageView extends RelativeLayout {
    private Context context;
    /**
     * Passed to the adapter, which inflates the pages and loads the icons with it.
     */
    private Activity activity;
    private ViewPager mViewPager;
    private MenuViewPagerAdapter mAdapter;
    private RadioGroup mIndicator;
    private ArrayList<MenuEntity> menuList;

    public MenuPageView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MenuPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.menu_page_view, this);
        mViewPager = (ViewPager) this.findViewById(R.id.home_menu_pager);
        mIndicator = (RadioGroup) this.findViewById(R.id.home_menu_pager_indicator_group);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The bounds check guards against a page that has no matching dot.
                if (null != mIndicator && mIndicator.getChildCount() > position) {
                    RadioButton radioButton = (RadioButton) mIndicator.getChildAt(position);
                    radioButton.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private void updateView() {
        // A fresh adapter is built on each call and shares the caller's list rather than a copy.
        mAdapter = new MenuViewPagerAdapter(activity, menuList);
        mViewPager.setAdapter(mAdapter);
        // Old dots are removed first so repeated calls do not pile up indicators; for example 8
        // entries give 2 pages and so 2 dots, each 10dp square with 10dp side margins.
        mIndicator.removeAllViews();
        mAdapter.notifyDataSetChanged();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            RadioButton rb = new RadioButton(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ScreenUtil.dip2px(10.0F), ScreenUtil.dip2px(10.0F));
            lp.setMargins(ScreenUtil.dip2px(10.0F), 0, ScreenUtil.dip2px(10.0F), 0);
            rb.setLayoutParams(lp);
            rb.setButtonDrawable(null);
            rb.setButtonDrawable(R.drawable.menu_page_indicator_bg);
            mIndicator.addView(rb);
        }
    }

    public MenuPageView setMenuList(Activity activity, ArrayList<MenuEntity> menuList) {
        this.activity = activity;
        this.menuList = menuList;
        updateView();
        // Skipped for an empty or null list, which produces no pages.
        if (mIndicator.getChildCount() > 0) {
            ((RadioButton) mIndicator.getChildAt(0)).setChecked(true);
        }
        return this;
    }

}
