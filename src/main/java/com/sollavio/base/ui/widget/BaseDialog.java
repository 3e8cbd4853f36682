/*
 * Creates a Dialog on the R.style.BaseDialog theme; subclasses supply the content.
 */
package com.sollavio.base.ui.widget;

import android.app.Dialog;
import android.content.Context;

import com.sollavio.base.ui.R;

/**
 * 对话框基类：无标题、透明背景，子类在onCreate里设置布局
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.BaseDialog);
    }
}
