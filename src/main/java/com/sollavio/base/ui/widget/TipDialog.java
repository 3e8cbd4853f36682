/*
 * Shows a titled, scrollable message with one confirm button that closes the dialog and then calls
 * an optional EnterClickListener. Title and message can be set before or after the dialog is
 * shown: the setters store the value and update the view only once onCreate has found it, and
 * onCreate applies the stored values.
 */
package com.sollavio.base.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.sollavio.base.ui.R;

public class TipDialog extends BaseDialog{
  /**
   * Default title used when setTitle is never called.
   */
  private String title = "提示";
  private String message;
  private boolean cancelable;
  private boolean cancelTouchOutSide ;
  private EnterClickListener enterClickListener;
  private View dialogEnter;
  private TextView dialogMessage;
  private TextView dialogTitle;

  public TipDialog(Context context, boolean cancelable, boolean cancelTouchOutSide) {
    super(context);
    this.cancelable = cancelable;
    this.cancelTouchOutSide = cancelTouchOutSide;
  }

  /**
   * Cancelable with the back key but not by touching outside.
   */
  public TipDialog(Context context) {
    this(context, true, false);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.base_dialog_tip);
    setCanceledOnTouchOutside(cancelTouchOutSide);
    setCancelable(cancelable);
    dialogMessage = (TextView)findViewById(R.id.dialogMessage);
    dialogMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
    dialogTitle = (TextView) findViewById(R.id.dialogTitle);
    // Re-applies values that were set before the views existed.
    setTitle(title);
    setMessage(message);
    dialogEnter = findViewById(R.id.dialogEnter);
    dialogEnter.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // The dialog is dismissed before the listener runs, so the listener receives an already
        // closed dialog.
        dismiss();
        if(enterClickListener != null){
          enterClickListener.click(TipDialog.this);
        }
      }
    });
  }

  public TipDialog setMessage(String message) {
    this.message = message;
    if(dialogMessage != null){
      dialogMessage.setText(message);
    }
    return this;
  }

  public TipDialog setTitle(String title) {
    this.title = title;
    if(dialogTitle != null){
      dialogTitle.setText(title);
    }
    return this;
  }

  public TipDialog setEnterClickListener(EnterClickListener enterClickListener){
    this.enterClickListener = enterClickListener;
    return this;
  }

  public static interface EnterClickListener{
    public void click(BaseDialog dialog);
  }
}
