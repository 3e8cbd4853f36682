/*
 * Guide screen that pages through a list of views in a ViewPager, with a start button laid over
 * the pages. Pages can come from layout ids, ready views or image resources. Each add call appends
 * to mContentViews, then rebuilds the page list and installs a fresh adapter, so repeated calls
 * add to the earlier pages. The start button is made visible only when a non-null listener is
 * given.
 */
package com.sollavio.base.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sollavio.base.ui.R;

import java.util.ArrayList;
import java.util.List;

public class AppGuideView extends RelativeLayout implements
        ViewPager.OnPageChangeListener {
	private ViewPager mPager;
	private View mFocusPoint;
	private LinearLayout mContainerPoint;
	private Button mBtnStart;
	private List<View> mPageDatas;
	/**
	 * Grows with every add call and is never cleared, so a second add call shows the earlier pages
	 * followed by the new ones.
	 */
	private List<View> mContentViews=new ArrayList<View>();
	private int mPointSpace;
	private OnClickListener mListener;

	private static final int INDICATOR_SIZE = 30;


	public AppGuideView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public AppGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AppGuideView(Context context) {
		super(context);
		init(context);
	}


	private void init(Context context) {
		// Passing this view as the parent attaches the layout's children directly to this
		// RelativeLayout.
		View rootView = LayoutInflater.from(context).inflate(R.layout.guide_view, this);
		mPager = (ViewPager) rootView.findViewById(R.id.guide_pager);
		mBtnStart = (Button) rootView.findViewById(R.id.guide_start);
	}

	/**
	 * Copies every content view collected so far into a new list and sets a new adapter each time,
	 * so the pager shows all pages from the start; the page listener methods below are empty.
	 */
	private void initData() {
		//准备数据源
		mPageDatas = new ArrayList<View>();
		for (int i=0;i<mContentViews.size();i++) {
			mPageDatas.add(mContentViews.get(i));
		}
		mPager.setAdapter(new GuideAdapter());
		mPager.setOnPageChangeListener(this);
	}
	public void addLayoutData(int[] mLayoutIdDatas){
		for(int i=0;i<mLayoutIdDatas.length;i++){
			mContentViews.add(inflate(getContext(), mLayoutIdDatas[i], null));
		}
		initData();
	}
	public void addViewData(View[] mViews){
		for(int i=0;i<mViews.length;i++){
			mContentViews.add(mViews[i]);
		}
		initData();
	}
	public void addImageData(int[] mImageIdDatas) {
		for(int i=0;i<mImageIdDatas.length;i++){
			ImageView mImageView=new ImageView(getContext());
			// The drawable is set as the background, so it stretches to fill the page instead of
			// keeping its own proportions.
			mImageView.setBackgroundResource(mImageIdDatas[i]);
			mContentViews.add(mImageView);
		}
		initData();
	}

	/**
	 * The start button stays hidden until a listener is set; then it shows over the pages.
	 */
	public void setButtonListener(OnClickListener listener){
		mListener=listener;
		// A null listener is still stored but leaves the button's current listener and visibility
		// unchanged.
		if(listener!=null){
			mBtnStart.setOnClickListener(listener);
			mBtnStart.setVisibility(VISIBLE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int index, float positionOffest, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int index) {
	}

	class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Returns 0 before the first add call, because mPageDatas is only created in initData.
			return mPageDatas != null ? mPageDatas.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The same View object is returned every time for a given position; destroyItem
			// detaches it so it can be added again without already having a parent.
			View view = mPageDatas.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
