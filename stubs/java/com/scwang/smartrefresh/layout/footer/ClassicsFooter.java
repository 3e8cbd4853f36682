/*
 * Stand-in for SmartRefreshLayout 1.1's ClassicsFooter (com.scwang.smartrefresh.layout.footer),
 * which no registry serves: a one-line text footer that says what the loading is doing.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

/**
 * Shows only one line of text, unlike the library's ClassicsFooter, which also shows an arrow and
 * a progress icon next to the text.
 */
public class ClassicsFooter extends TextView implements RefreshFooter {

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#666666"));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setText("上拉加载更多");
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onLoading() {
        setText("正在加载...");
    }

    @Override
    public void onFinish(boolean success, boolean noMoreData) {
        setText(noMoreData ? "没有更多数据了" : success ? "加载完成" : "加载失败");
    }
}
