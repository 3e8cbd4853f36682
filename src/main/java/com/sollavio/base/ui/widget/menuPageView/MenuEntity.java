/*
 * Holds one menu button's label, icon resource id and click callback for MenuViewPagerAdapter to
 * place on a page; each setter returns the same instance so calls can be chained.
 */
package com.sollavio.base.ui.widget.menuPageView;

import android.view.View;

public class MenuEntity {
    //菜单项按钮标签
    private String title;
    //菜单项按钮icon
    private int iconId;
    //菜单点击事件回调
    private View.OnClickListener onClickListener;

    public String getTitle() {
        return title;
    }

    public MenuEntity setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getIconId() {
        return iconId;
    }

    public MenuEntity setIconId(int iconId) {
        this.iconId = iconId;
        return this;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public MenuEntity setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }
}
