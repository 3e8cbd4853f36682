/*
 * Popup with a praise button and a comment button, placed to the left of an anchor view and
 * toggled by showPopupWindow. The constructor builds a focusable window, fixed at 190 by 38 dp,
 * that closes on outside touches. It also seeds the labels 赞 and 评论 into mActionItems. A tap
 * closes the popup and forwards the label and its index (0 for praise, 1 for comment) to the
 * OnItemClickListener.
 */
package com.sollavio.apple.circle.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.circle.tools.DensityUtil;

import java.util.ArrayList;

/**
 * 点赞评论弹出框
 */
public class SnsPopupWindow extends PopupWindow implements View.OnClickListener {

    //声明控件对象
    private TextView digBtn, commentBtn;

    //声明弹出框位置信息变量
    private final int[] mLocation = new int[2];
    private Rect mRect = new Rect();

    //声明监听
    private OnItemClickListener mItemClickListener;

    //声明弹出框内容视图选项变量
    private ArrayList<String> mActionItems = new ArrayList<>();

    public SnsPopupWindow(Context context) {
        //声明布局并且设置给内容部分
        View view = LayoutInflater.from(context).inflate(R.layout.popup_window_praise_or_comment_view, null);

        //获取view中的控件
        digBtn = (TextView) view.findViewById(R.id.digBtn);
        commentBtn = (TextView) view.findViewById(R.id.commentBtn);

        //设置点击事件
        view.findViewById(R.id.layout_praise).setOnClickListener(this);
        view.findViewById(R.id.layout_comment).setOnClickListener(this);

        setContentView(view);

        //设置宽和高
        setWidth(DensityUtil.dip2px(context, 190));
        setHeight(DensityUtil.dip2px(context, 38));

        //设置可获取焦点
        setFocusable(true);
        //设置点击外部自动消失
        setOutsideTouchable(true);
        //刷新状态
        this.update();

        //设置背景
        ColorDrawable dw = new ColorDrawable(0x0000);
        setBackgroundDrawable(dw);

        //设置进入退出动画
        setAnimationStyle(R.style.PraiseOrCommentAnimationStyle);

        initItemData();
    }

    public void setmItemClickListener(OnItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public ArrayList<String> getmActionItems() {
        return mActionItems;
    }

    /**
     * Replaces the label list. showPopupWindow and onClick read entries 0 and 1, so the new list
     * needs at least two entries.
     */
    public void setmActionItems(ArrayList<String> mActionItems) {
        this.mActionItems = mActionItems;
    }

    /**
     * 对item数据进一步处理
     */
    private void initItemData() {
        addAction("赞");
        addAction("评论");
    }

    /**
     * 显示弹框
     *
     * @param parent 依赖布局view
     */
    public void showPopupWindow(View parent) {
        // Fills the shared mLocation buffer with the anchor's position on screen. The buffer is
        // reused on every call.
        parent.getLocationOnScreen(mLocation);

        mRect.set(mLocation[0], mLocation[1], mLocation[0] + parent.getWidth(), mLocation[1] + parent.getHeight());

        // Labels are copied in each time the popup opens, so changes to mActionItems appear the
        // next time it opens.
        digBtn.setText(mActionItems.get(0));
        commentBtn.setText(mActionItems.get(1));

        // 如果已经显示则隐藏，否则显示
        if (!isShowing()) {
            // x puts the popup's right edge on the anchor's left edge, and y centers the popup
            // vertically on the anchor. Example: an anchor at y 500, 30 px tall, with a popup 114
            // px tall gives y = 500 - (114 - 30) / 2 = 458, so both centers sit at 515.
            showAtLocation(parent, Gravity.NO_GRAVITY, mLocation[0] - getWidth(), mLocation[1] - (getHeight() - parent.getHeight()) / 2);
        } else {
            this.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Closes the popup before dispatching. A listener must be set through
        // setmItemClickListener before the user taps an item.
        this.dismiss();

        switch (view.getId()) {
            case R.id.layout_praise:
                mItemClickListener.onItemClick(mActionItems.get(0), 0);
                break;
            case R.id.layout_comment:
                mItemClickListener.onItemClick(mActionItems.get(1), 1);
                break;
        }

    }

    //对外开放添加item接口
    public void addAction(String action) {
        // Null labels are dropped. Labels added after the first two are kept but never shown.
        if (action != null) {
            mActionItems.add(action);
        }
    }

    /***************************************************
     * 声明item监听接口
     ****************************************************/
    public interface OnItemClickListener {

        void onItemClick(String item, int pos);

    }
}
