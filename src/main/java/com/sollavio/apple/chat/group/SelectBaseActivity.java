/*
 * Shared screen for picking people from a list hosted in a SelectCommonFragment. init adds the
 * fragment, disables the confirm button until something is selected, and calls the subclass hook
 * onInitView. When its views exist, the fragment calls back onLoadData to get its list filled.
 * Tapping confirm passes the fragment's checked ids to onConfirmClicked.
 */
package com.sollavio.apple.chat.group;

import android.graphics.Color;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.base.TitleBaseActivity;

import java.util.ArrayList;

public abstract class SelectBaseActivity extends TitleBaseActivity {
    protected SelectCommonFragment mFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_base_layout;
    }

    @Override
    protected void init() {
        setLeftText("选择群组成员");
        setRightText("确认");
        setConfirmEnable(false);
        // A new fragment replaces the container on each init. commitAllowingStateLoss lets the
        // transaction run even after state has been saved.
        mFragment = new SelectCommonFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_select_base_container, mFragment);
        transaction.commitAllowingStateLoss();
        getTvRight().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragment != null) {
                    onConfirmClicked(mFragment.getCheckedList());
                }
            }
        });
        // A fragment commit runs asynchronously, so subclasses read intent data here and fill the
        // list only later, in onLoadData.
        onInitView();
    }

    public void setConfirmEnable(boolean enable) {
        // Returns early when the title bar has no right text view.
        if (getTvRight() == null) {
            return;
        }
        if (enable) {
            getTvRight().setEnabled(true);
            getTvRight().setTextColor(Color.parseColor("#333333"));
        } else {
            getTvRight().setEnabled(false);
            getTvRight().setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
    }

    protected abstract void onInitView();

    public abstract void onLoadData();

    /**
     * By default the selection is ignored; subclasses override this to act on the chosen ids.
     */
    protected void onConfirmClicked(ArrayList<String> list) {

    }
}
