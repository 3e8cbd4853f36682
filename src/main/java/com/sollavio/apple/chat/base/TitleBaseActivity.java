/*
 * Sets up every screen built on it in a fixed order: the shared title-bar layout is shown, its
 * back button and text and image views are found, the subclass's own layout is inflated into the
 * stub below the bar, and only then is init() called. Subclasses supply the layout id and the
 * setup step, and change the bar through setters that do nothing if a view was not found. A small
 * helper joins a list of strings with commas.
 */
package com.sollavio.apple.chat.base;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.base.ui.activity.BaseActivity;

import java.util.List;

/**
 *<pre>
 *     desc   : 自定义titlebar
 *</pre>
 */
public abstract class TitleBaseActivity extends BaseActivity {

    protected TextView mLeftTv;
    protected TextView mRightTv;
    protected TextView mTitleTv;
    private ImageView mRightIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title_base);
        findViewById(R.id.titlebar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick(v);
            }
        });
        mLeftTv = findViewById(R.id.titlebar_left_tv);
        mRightTv = findViewById(R.id.titlebar_right_tv);
        mTitleTv = findViewById(R.id.titlebar_title);
        mRightIv = findViewById(R.id.titlebar_right_iv);

        // getLayoutId() is read here, after the title bar exists, so it must return a valid layout
        // resource; inflating replaces the stub in the view hierarchy.
        ViewStub baseContainer = findViewById(R.id.base_container);
        baseContainer.setLayoutResource(getLayoutId());
        baseContainer.inflate();
        // init() runs last, so subclass code can already find views from both the title bar and
        // its own inflated layout.
        init();
    }

    protected abstract int getLayoutId();

    protected abstract void init();

    protected void setTitleText(CharSequence title) {
        if (mTitleTv != null) {
            mTitleTv.setText(title);
        }
    }

    protected void setLeftText(CharSequence left) {
        if (mLeftTv != null) {
            mLeftTv.setText(left);
        }
    }

    protected void setRightText(CharSequence right) {
        if (mRightTv != null) {
            mRightTv.setText(right);
        }
    }

    protected void setRightIv(int resId) {
        if (mRightIv != null) {
            mRightIv.setImageResource(resId);
        }
    }

    public TextView getTvRight() {
        return mRightTv;
    }


    public TextView getTvLeft() {
        return mLeftTv;
    }

    public ImageView getIvRight() {
        return mRightIv;
    }

    /**
     * Joins with a comma between items and none at the end, e.g. ["a","b","c"] gives "a,b,c"; a
     * null or empty list gives "".
     */
    public String list2String(List<String> memberListStr) {
        if (null == memberListStr || memberListStr.isEmpty()) {
            return "";
        }
        StringBuilder userIds = new StringBuilder();
        for (int i = 0; i < memberListStr.size(); i++) {
            if (i == memberListStr.size() - 1) {
                userIds.append(memberListStr.get(i));
            } else {
                userIds.append(memberListStr.get(i));
                userIds.append(",");
            }
        }
        return userIds.toString();
    }
}
