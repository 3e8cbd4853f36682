/*
 * Dialog that shows a title and one or two option rows and reports a tap to ClickListener as index
 * 0 or 1 together with the dialog. It does not dismiss itself, so the listener decides whether to
 * close it.
 */
package com.sollavio.apple.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.base.ui.widget.BaseDialog;

public class CallLogOptDialog extends BaseDialog {
    private final String[] items;
    private ClickListener listener;

    /**
     * Kept so a title set before onCreate is applied once the views exist.
     */
    private String title;
    private TextView tvTitle;
    private TextView tvItem1;
    private TextView tvItem2;

    /**
     * At least one item is required, since onCreate reads items[0] without a check.
     */
    public CallLogOptDialog(Context context, String... items) {
        super(context);
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_calllog_opt);
        tvTitle = findViewById(R.id.tvTitle);
        tvItem1 = findViewById(R.id.tvItem1);
        tvItem2 = findViewById(R.id.tvItem2);

        View vItem1 = findViewById(R.id.vItem1);
        View vItem2 = findViewById(R.id.vItem2);

        tvItem1.setText(items[0]);
        // With a single item the second row is hidden, so index 1 can only be reported when two
        // items were given.
        if (items.length > 1) {
            tvItem2.setText(items[1]);
            vItem2.setVisibility(View.VISIBLE);
        }else{
            tvItem2.setText("");
            vItem2.setVisibility(View.GONE);
        }

        setTitle(title);

        // The listener is read at click time, so setListener may be called before or after
        // showing.
        findViewById(R.id.vItem1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.click(CallLogOptDialog.this, 0);
                }
            }
        });
        findViewById(R.id.vItem2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.click(CallLogOptDialog.this, 1);
                }
            }
        });
    }

    public void setTitle(String title) {
        this.title = title;
        // tvTitle is null until onCreate, so the text is only stored until then.
        if(tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setListener(ClickListener listener) {
        this.listener = listener;
    }

    public interface ClickListener {
        void click(BaseDialog dialog, int index);
    }
}
