/*
 * Bottom-anchored dialog with two numbered choices and a cancel button. The constructor builds the
 * AlertDialog and inflates the layout once. show() places that layout in the dialog window at full
 * screen width, and each button click goes to the optional OnItemClick callback before the dialog
 * is dismissed.
 */
package com.sollavio.apple.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sollavio.apple.R;

public class MoreOperateDialog implements View.OnClickListener {

    private View mRootView;
    private AlertDialog mDialog = null;
    private Context mContext;
    public TextView mCancelItemBtn;
    private MoreOperateDialog.OnItemClick itemClick;

    public MoreOperateDialog(Context mContext) {
        this.mContext = mContext;
        initView();
    }

    public void initView() {
        // The null checks let initView() run again without rebuilding the dialog or the layout.
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(mContext, R.style.PickDialog).create();
        }
        if (mRootView == null) {
            mRootView = LayoutInflater.from(mContext).inflate(R.layout.layout_more_operate_dialog, null);
            mCancelItemBtn = (TextView) mRootView.findViewById(R.id.pick_cancel_item_btn);
            mCancelItemBtn.setOnClickListener(this);
            mRootView.findViewById(R.id.item_btn_1).setOnClickListener(this);
            mRootView.findViewById(R.id.item_btn_2).setOnClickListener(this);
        }
    }

    public void show() {
        if (mDialog != null) {
            // show() comes first because it runs the AlertDialog's own content setup; setting
            // mRootView afterwards replaces that content.
            mDialog.show();
            Window window = mDialog.getWindow();
            window.setContentView(mRootView);
            window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
            Display display = window.getWindowManager().getDefaultDisplay();
            // 获取对话框当前的参值
            WindowManager.LayoutParams p = window.getAttributes();
            // Matching the display width makes the dialog span the whole screen horizontally.
            p.width = display.getWidth();
            window.setAttributes(p);
        }
    }

    public void setItemClick(MoreOperateDialog.OnItemClick itemClick) {
        this.itemClick = itemClick;
    }

    @Override
    public void onClick(View v) {
        // Each branch notifies the callback if one is set and then dismisses; item_btn_1 reports
        // 1, item_btn_2 reports 2.
        if (v.getId() == R.id.pick_cancel_item_btn) {
            if (itemClick != null) {
                itemClick.cancelItemClick();
            }
            dismiss();
        } else if (v.getId() == R.id.item_btn_1) {
            if (itemClick != null) {
                itemClick.onItemClick(1);
            }
            dismiss();
        } else if (v.getId() == R.id.item_btn_2) {
            if (itemClick != null) {
                itemClick.onItemClick(2);
            }
            dismiss();
        }
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public void setBtnText(String btnText1, String btnText2) {
        // The constructor has already inflated mRootView through initView(), so these lookups run
        // against the same layout whose buttons got click listeners.
        TextView itemBtn1 = (TextView) mRootView.findViewById(R.id.item_btn_1);
        TextView itemBtn2 = (TextView) mRootView.findViewById(R.id.item_btn_2);
        itemBtn1.setText(btnText1);
        itemBtn2.setText(btnText2);
    }

    /**
     * Callback for the dialog's buttons; btnIndex is 1 or 2.
     */
    public interface OnItemClick {
        void onItemClick(int btnIndex);
        void cancelItemClick();
    }

}
