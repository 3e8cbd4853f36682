/*
 * Shows a group notice and its update time in a modal dialog whose one button closes it. The
 * constructor inflates the layout and binds the views, so the setters work only after
 * construction. Touches outside the dialog do not cancel it.
 */
package com.sollavio.apple.chat.group.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.base.ui.widget.BaseDialog;

public class GroupNoticeDialog extends BaseDialog implements View.OnClickListener {
    private TextView mContent;
    private TextView mTime;
    private Button mConfirm;

    public GroupNoticeDialog(Context context) {
        this(context, 0);
    }

    public GroupNoticeDialog(Context context, int themeResId) {
        super(context);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_group_notice);
        setCanceledOnTouchOutside(false);
        mContent = findViewById(R.id.dialog_group_notice_content);
        mTime = findViewById(R.id.dialog_group_notice_time);
        mConfirm = findViewById(R.id.dialog_group_notice_confirm);
        mConfirm.setOnClickListener(this);
    }

    /**
     * An empty or null content sets a fixed placeholder hint instead of text, and any text already
     * shown is left as it was.
     */
    public void setNoticeContent(CharSequence content) {
        if (mContent != null) {
            if (TextUtils.isEmpty(content)){
                mContent.setHint("暂无群公告");
            }else {
                mContent.setText(content);
            }
        }
    }

    public void setNoticeUpdateTime(CharSequence time) {
        if (mTime != null) {
            mTime.setText(time);
        }
    }

    /**
     * Only the confirm button is registered, so every click here dismisses the dialog.
     */
    @Override
    public void onClick(View v) {
        dismiss();
    }
}
