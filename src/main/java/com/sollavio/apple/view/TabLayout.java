/*
 * Lays out TabView tabs in a horizontal row of equal width. A tap checks only the tapped tab and,
 * when a ViewPager is attached, moves the pager to that tab's index. The first tab added starts
 * checked. setSelected changes only the tab visuals, without moving the pager.
 */
package com.sollavio.apple.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout implements View.OnClickListener {
    private final Context context;
    private List<TabView> tabViews = new ArrayList<>();
    private ViewPager mViewpager;

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(HORIZONTAL);
    }

    public void setViewpager(ViewPager mViewpager) {
        this.mViewpager = mViewpager;
    }

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void addTab(String name, OnClickListener listener) {
        TabView tabView = new TabView(this.context);
        tabView.setOnClickListener(this);
        tabView.setTabName(name);
        // Zero width with weight 1 splits the row equally among all tabs.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        lp.gravity = Gravity.CENTER;
        addView(tabView, lp);
        tabViews.add(tabView);
        if (tabViews.size() == 1) {
            tabView.setStateChecked();
        } else {
            tabView.setStateUnChecked();
        }
        tabView.setOnClickListener(this);
        // The caller's listener goes to an inner area of the tab, separate from the tab-selection
        // click handled here.
        tabView.setMoreClickListener(listener);
    }

    @Override
    public void onClick(View v) {
        if (!(v instanceof TabView)) {
            return;
        }
        TabView tab = (TabView) v;
        for (int i = 0; i < tabViews.size(); i++) {
            TabView tabView = tabViews.get(i);
            // The tab's list index doubles as the pager page index, so tabs must be added in page
            // order.
            if (tabView == tab) {
                tabView.setStateChecked();
                if (mViewpager != null) {
                    mViewpager.setCurrentItem(i);
                }
            } else {
                tabView.setStateUnChecked();
            }
        }
    }

    /**
     * An index outside the list leaves every tab unchecked.
     */
    public void setSelected(int index) {
        for (int i = 0; i < tabViews.size(); i++) {
            if (i == index) {
                tabViews.get(i).setStateChecked();
            } else {
                tabViews.get(i).setStateUnChecked();
            }
        }
    }
}
