/*
 * Builds a modal dialog with up to two buttons from a shared layout. The dialog is shown first and
 * its window content is then replaced with that layout, so every view is looked up through the
 * window. Both buttons dismiss the dialog before calling the matching IDialogCB method, and they
 * skip the call when no callback was given.
 */
package com.sollavio.apple.util;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Describe:对话框工具类
 */
public class DialogUtil {

    /**
     * The left button is always shown. A null or empty right label hides the OK button and
     * restyles the left button as a single button. Touching outside the dialog does not close it.
     */
    public static void showDialog(Context context,String title, String msg, String left, String right, final IDialogCB cb) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();// 创建对话框
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();// 显示对话框
        final Window window = dialog.getWindow();// 获取窗口
        window.setContentView(com.sollavio.apple.R.layout.dialog_common_layout);

        TextView tv = (TextView) window.findViewById(com.sollavio.apple.R.id.dialogtitle);
        // With an empty title, the title view keeps whatever visibility the layout defines.
        if(!TextUtils.isEmpty(title)){
            tv.setVisibility(View.VISIBLE);
            tv.setText(title);
        }

        TextView msgTxt = (TextView) window.findViewById(com.sollavio.apple.R.id.msg);
        // If the layout has no msg view, the message is skipped rather than failing.
        if(msgTxt!=null){
            msgTxt.setText(msg);
        }
        Button dialogcancel = (Button) window.findViewById(com.sollavio.apple.R.id.dialogcancel);
        Button okBtn = (Button) window.findViewById(com.sollavio.apple.R.id.dialogok);
        dialogcancel.setVisibility(View.VISIBLE);
        dialogcancel.setText(left);
        boolean isSingle = false;
        if(TextUtils.isEmpty(right)){
            okBtn.setVisibility(View.GONE);
            isSingle = true;
        }else{
            okBtn.setVisibility(View.VISIBLE);
            okBtn.setText(right);
        }
        if(isSingle){
            dialogcancel.setBackgroundDrawable(context.getResources().getDrawable(com.sollavio.apple.R.drawable.dialog_single_btn_selecter));
        }
        dialogcancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();// 关闭dialog
                if (null != cb) {
                    cb.doLeftBtnClick();
                }
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();// 关闭dialog
                if (null != cb) {
                    cb.doRightBtnClick();
                }
            }
        });

    }

    /**
     * Its methods are called after the dialog is already dismissed: left maps to the cancel
     * button, right to the OK button.
     */
    public interface IDialogCB {
        void doLeftBtnClick();

        void doRightBtnClick();
    }
}
