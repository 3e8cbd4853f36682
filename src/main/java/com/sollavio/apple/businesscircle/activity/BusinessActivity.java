/*
 * Tabbed home for messages, contacts, moments, business circle and the user's own page, shown in a
 * ViewPager fed by a FragmentPagerAdapter. The custom TabLayout and the pager are kept in step in
 * both directions: a tab click selects its page, and any page change, by click or swipe, selects
 * its tab. The Rong IM connection is requested each time the activity is created.
 */
package com.sollavio.apple.businesscircle.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.sollavio.apple.R;
import com.sollavio.apple.businesscircle.fragment.BussinessCircleFragment;
import com.sollavio.apple.chat.ConversationListFragmentEx;
import com.sollavio.apple.chat.friend.FriendListFragment;
import com.sollavio.apple.chat.moments.fragment.MomentsFragment;
import com.sollavio.apple.chat.personalcenter.PersonalCenterFragment;
import com.sollavio.apple.chat.rongyun.RongYunService;
import com.sollavio.apple.view.TabLayout;
import com.sollavio.base.ui.activity.BaseActivity;

/**
 * 商圈/聊天入口：底部Tab切换 消息、通讯录、生活圈、商圈、我
 */
public class BusinessActivity extends BaseActivity {
    /**
     * The order here must match the switch in getItem, and the array length sets both the page
     * count and the offscreen limit.
     */
    private static final String[] TITLES = {"消息", "通讯录", "生活圈", "商圈", "我"};

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);
        // 进入聊天：登录后连接融云
        RongYunService.connect(this);
        mViewPager = findView(R.id.businessPager);
        mTabLayout = findView(R.id.businessTabs);
        // With five titles the limit is 4, so every page stays alive and switching tabs never
        // recreates a fragment.
        mViewPager.setOffscreenPageLimit(TITLES.length - 1);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 3 map one to one, and 4 or any other position falls to the
                // personal center page.
                switch (position) {
                    case 0:
                        return new ConversationListFragmentEx();
                    case 1:
                        return new FriendListFragment();
                    case 2:
                        return MomentsFragment.newInstance();
                    case 3:
                        return new BussinessCircleFragment();
                    default:
                        return PersonalCenterFragment.newInstance();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }
        });
        mTabLayout.setViewpager(mViewPager);
        for (int i = 0; i < TITLES.length; i++) {
            // A final copy lets the listener capture the loop index; for example, the third tab,
            // index 2, shows MomentsFragment.
            final int index = i;
            mTabLayout.addTab(TITLES[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(index);
                }
            });
        }
        // setCurrentItem from a tab click also ends up here, so this one listener keeps the tab
        // highlight right for both clicks and swipes.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mTabLayout.setSelected(position);
            }
        });
    }
}
