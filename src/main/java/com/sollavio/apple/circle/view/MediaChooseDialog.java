/*
 * Dialog anchored to the bottom of the screen with two choices and a cancel row. An extra row
 * (vOpt) appears only when isShowOpt is true. Tapping a choice reports index 0 or 1, together with
 * the dialog itself, to the ClickListener. Only the cancel row dismisses the dialog here.
 */
package com.sollavio.apple.circle.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sollavio.apple.R;
import com.sollavio.base.ui.widget.BaseDialog;

public class MediaChooseDialog extends BaseDialog {
    private ClickListener listener;
    private boolean isShowOpt;

    public interface ClickListener{
        /**
         * pos is 0 for vItem1 and 1 for vItem2. dialog is this instance, so the listener can
         * dismiss it.
         */
        void click(BaseDialog dialog, int pos);
    }
    public MediaChooseDialog(Context context, boolean isShowOpt, ClickListener listener){
        super(context);
        this.listener=listener;
        this.isShowOpt=isShowOpt;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_media_choose);
        View vItem1 = findViewById(R.id.vItem1);
        View vItem2 = findViewById(R.id.vItem2);
        View vOpt = findViewById(R.id.vOpt);
        vOpt.setVisibility(isShowOpt?View.VISIBLE:View.GONE);
        vItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, tapping an item does nothing.
                if(listener!=null){
                    listener.click(MediaChooseDialog.this, 0);
                }
            }
        });
        vItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.click(MediaChooseDialog.this, 1);
                }
            }
        });
        findViewById(R.id.vCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaChooseDialog.this.dismiss();
            }
        });
    }

    @Override
    public void show() {
        // super.show() creates the dialog on its first call, which runs onCreate. The window
        // therefore has its content before the attributes below are set.
        super.show();
        Window window = getWindow();
        if(window==null){
            return;
        }
        Context context = getContext();
        // If the owning Activity is finishing, the window keeps the attributes super.show() gave
        // it.
        if(context instanceof Activity){
            if(((Activity)context).isFinishing()){
                return;
            }
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // Makes the window full width and as tall as its content, pinned to the bottom of the
        // screen.
        window.setGravity(Gravity.BOTTOM);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }
}
