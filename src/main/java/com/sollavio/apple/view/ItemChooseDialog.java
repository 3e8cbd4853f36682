/*
 * Shows a dialog at the bottom of the screen with two text choices and a cancel button. Tapping
 * either choice calls the ClickListener with this dialog and index 0 or 1; cancel just dismisses.
 * After the dialog is shown, show widens the window to full width and pins it to the bottom.
 */
package com.sollavio.apple.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.base.ui.widget.BaseDialog;

public class ItemChooseDialog extends BaseDialog {
    private final String item1;
    private final String item2;
    private ClickListener listener;

    public ItemChooseDialog(Context context, String item1, String item2,ClickListener listener) {
        super(context);
        this.item1 = item1;
        this.item2 = item2;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_item_two_choose);

        TextView vItem1 = findViewById(R.id.vItem1);
        vItem1.setText(item1);
        TextView vItem2 = findViewById(R.id.vItem2);
        vItem2.setText(item2);

        vItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The dialog stays open; the listener gets the dialog so it can dismiss it
                    // itself.
                    listener.click(ItemChooseDialog.this, 0);
                }
            }
        });
        vItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.click(ItemChooseDialog.this, 1);
                }
            }
        });

        findViewById(R.id.vCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel never reaches the listener.
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // Window attributes are changed only after super.show, once the dialog is on screen.
        super.show();

        Window window = getWindow();
        if (window == null) {
            return;
        }
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // For a finishing activity, the resize step is skipped.
            if (activity.isFinishing()) {
                return;
            }
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // Full screen width, with the height fitted to the content.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }

    public interface ClickListener {
        void click(BaseDialog dialog, int pos);
    }
}
