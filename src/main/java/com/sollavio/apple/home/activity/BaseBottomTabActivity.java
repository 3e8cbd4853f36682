/*
 * Base for screens with a bottom tab bar. Subclasses supply the tab click ids, the rows of ids
 * that show selection, and a fragment per tab. initData wires the tab clicks and shows the
 * starting tab. Each click maps the view id back to its index and calls switchTab, which marks the
 * selected views, hides the other fragments in the container and shows or adds the chosen one in a
 * single immediate transaction.
 */
package com.sollavio.apple.home.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.sollavio.base.ui.activity.BaseActivity;

/**
 * 底部Tab页面基类：点击Tab时切换容器里显示的Fragment（show/hide），并更新Tab的选中状态
 */
public abstract class BaseBottomTabActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 当前选中的Tab下标
     */
    protected int currentPosition = 0;

    /**
     * 每个Tab的点击区域id
     */
    protected abstract int[] getTabClickIds();

    /**
     * 每行是一组随选中状态变化的View id（如图标、文字），与getTabClickIds一一对应
     */
    protected abstract int[][] getTabSelectIds();

    /**
     * Returning null only updates the selected state; switchTab stops before touching fragments.
     */
    protected abstract Fragment getFragment(int index);

    public abstract int getFragmentContainerResId();

    /**
     * 切换前回调，此时currentPosition仍是切换前的下标
     */
    protected void selectTab(int index) {
    }

    @Override
    public void initData() {
        // Passes this activity as the listener, so tab clicks arrive in onClick.
        for (int id : getTabClickIds()) {
            findView(id, this);
        }
        // Shows the tab at currentPosition, which is 0 unless a subclass changes it before
        // initData.
        switchTab(currentPosition);
    }

    @Override
    public void onClick(View v) {
        int[] ids = getTabClickIds();
        for (int i = 0; i < ids.length; i++) {
            // The index in the click ids is the tab index used everywhere else; an unknown id is
            // ignored.
            if (ids[i] == v.getId()) {
                switchTab(i);
                return;
            }
        }
    }

    private void switchTab(int index) {
        selectTab(index);
        currentPosition = index;
        for (int[] row : getTabSelectIds()) {
            // Each row holds one id per tab, so column i belongs to tab i. E.g. with an icon row
            // and a label row, index 1 selects the second icon and label and deselects the rest.
            for (int i = 0; i < row.length; i++) {
                View view = findViewById(row[i]);
                if (view != null) {
                    view.setSelected(i == index);
                }
            }
        }
        Fragment fragment = getFragment(index);
        if (fragment == null) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Hides every other fragment placed in the same container so only the chosen one is
        // visible; fragments in other containers are untouched.
        for (Fragment f : manager.getFragments()) {
            if (f != fragment && f.getId() == getFragmentContainerResId()) {
                transaction.hide(f);
            }
        }
        // An already added fragment is shown again rather than added twice, so it keeps its state.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(getFragmentContainerResId(), fragment);
        }
        // Runs synchronously, so isAdded is already true on the next switch. Allowing state loss
        // avoids an exception if this runs after state was saved.
        transaction.commitNowAllowingStateLoss();
    }
}
