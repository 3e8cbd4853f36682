/*
 * Shows body text that collapses to MAX_LINES lines, with a toggle label beneath it when the text
 * is longer. setText shows the full text, waits for layout to count its lines, and then shows or
 * hides textPlus. applyExpand sets the line limit and label from isExpand, and a tap on textPlus
 * flips the state and notifies the listener.
 */
package com.sollavio.apple.circle.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 正文：超过 maxLines 行时收起，并显示“全文 / 收起”切换
 */
public class ExpandTextView extends LinearLayout {

    private static final int MAX_LINES = 6;

    private final TextView contentText;
    private final TextView textPlus;
    /**
     * Not reset by setText, so new text takes on the previous expanded state.
     */
    private boolean isExpand;
    private ExpandStatusListener expandStatusListener;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentText = new TextView(context);
        contentText.setTextColor(Color.parseColor("#333333"));
        textPlus = new TextView(context);
        textPlus.setTextColor(Color.parseColor("#576b95"));
        textPlus.setVisibility(GONE);
        addView(contentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(textPlus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setExpand(!isExpand);
                if (expandStatusListener != null) {
                    expandStatusListener.statusChange(isExpand);
                }
            }
        });
    }

    public void setText(final CharSequence content) {
        contentText.setText(content);
        // Lifting the limit first makes getLineCount report the full text, not a count capped by
        // the previous collapse.
        contentText.setMaxLines(Integer.MAX_VALUE);
        // 行数要等排版之后才知道
        contentText.post(new Runnable() {
            @Override
            public void run() {
                int lineCount = contentText.getLineCount();
                // Example: eight lines while collapsed shows six lines with the label "全文"; six
                // lines or fewer hides the label and shows everything.
                if (lineCount > MAX_LINES) {
                    textPlus.setVisibility(VISIBLE);
                    applyExpand();
                } else {
                    textPlus.setVisibility(GONE);
                }
            }
        });
    }

    public CharSequence getText() {
        return contentText.getText();
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
        applyExpand();
    }

    public boolean isExpand() {
        return isExpand;
    }

    private void applyExpand() {
        // For short text the state is only recorded; nothing changes until later text needs the
        // toggle.
        if (textPlus.getVisibility() != VISIBLE) {
            return;
        }
        contentText.setMaxLines(isExpand ? Integer.MAX_VALUE : MAX_LINES);
        textPlus.setText(isExpand ? "收起" : "全文");
    }

    public void setExpandStatusListener(ExpandStatusListener listener) {
        this.expandStatusListener = listener;
    }

    public interface ExpandStatusListener {
        void statusChange(boolean isExpand);
    }
}
