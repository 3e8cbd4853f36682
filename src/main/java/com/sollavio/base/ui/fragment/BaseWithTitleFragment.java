/*
 * Fragment base that finds a title bar's text, back button and right button in the view passed to
 * initView and lets subclasses change them. initView has to run before any setter, because the
 * setters use the fields it fills. Three of the setters do nothing when their view was not found,
 * while setTitleBackgroundColor also depends on mRootView from BaseFragment.
 */
package com.sollavio.base.ui.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sollavio.base.ui.R;

public abstract class BaseWithTitleFragment extends BaseFragment {

    private static final String TAG = "BaseWithTitleFragment";

    protected TextView mTvTitle;
    protected ImageButton mBtnBack;
    protected ImageButton mBtnRight;

    @Override
    public void initView(View view) {
        mTvTitle = (TextView) view.findViewById(R.id.tv_title);
        mBtnBack = (ImageButton) view.findViewById(R.id.btn_back);
        mBtnRight = (ImageButton) view.findViewById(R.id.btn_right);
    }

    public void hideBackBtn() {
        if (mBtnBack != null) {
            mBtnBack.setVisibility(View.GONE);
        }
    }

    public void setTitle(CharSequence title) {
        if (mTvTitle != null) {
            mTvTitle.setText(title);
        }
    }

    public void setRightBtn(View.OnClickListener listener, int resid) {
        if (mBtnRight != null) {
            mBtnRight.setVisibility(View.VISIBLE);
            mBtnRight.setImageResource(resid);
            mBtnRight.setOnClickListener(listener);
        }
    }

    public void setTitleBackgroundColor(int color) {
        // This setter has no null check, so mRootView must be set and must contain a view with the
        // title_id id.
        View titleContainer = mRootView.findViewById(R.id.title_id);
        titleContainer.setBackgroundColor(color);
    }
}
