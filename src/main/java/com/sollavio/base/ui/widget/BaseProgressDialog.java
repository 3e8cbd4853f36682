/*
 * Progress dialog styled with the BaseProgressDialog theme that shows layout_progress_dialog;
 * touches outside it do not close it, and the back key keeps the Dialog default.
 */
package com.sollavio.base.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.sollavio.base.ui.R;

public class BaseProgressDialog extends Dialog {

  public BaseProgressDialog(Context context) {
		super(context, R.style.BaseProgressDialog);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.layout_progress_dialog);
    setCanceledOnTouchOutside(false);
  }
}
