/*
 * Gives BaseActivity a title bar. After setContentView(int) inflates the layout, it looks up
 * tv_title, btn_back and btn_right, and the helpers act on those views. Only the layout-id
 * overload fills these fields, and each helper does nothing if the layout lacks its view.
 */
package com.sollavio.base.ui.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sollavio.base.ui.R;

/**
 * activity：带有title的Activity
 */

public abstract class BaseWithTitleActivity extends BaseActivity {

    private static final String TAG = "BaseWithTitleActivity";
    protected TextView mTvTitle;
    protected ImageButton mBtnBack, mBtnRight;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mBtnBack = (ImageButton) findViewById(R.id.btn_back);
        mBtnRight = (ImageButton) findViewById(R.id.btn_right);
    }

    public void hideBackBtn() {
        if (mBtnBack != null) mBtnBack.setVisibility(View.GONE);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes only into the TextView and never calls super, so the platform's own window title
        // stays unchanged.
        if (mTvTitle != null) mTvTitle.setText(title);
    }

    public void setRightBtn(View.OnClickListener listener, int res) {
        if (mBtnRight != null) {
            // Makes the right button visible before it sets the icon and the click handler.
            mBtnRight.setVisibility(View.VISIBLE);
            mBtnRight.setImageResource(res);
            mBtnRight.setOnClickListener(listener);
        }
    }

}
