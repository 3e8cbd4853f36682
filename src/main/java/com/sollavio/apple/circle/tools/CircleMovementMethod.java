/*
 * Touch handler for TextViews holding ClickableSpans. It draws a grey background on the touched
 * span while the finger is down and fires the span's click only if the finger lifts on that same
 * span. A DOWN on a span records it in pressedClickable and adds pressedSpan over its range, and
 * UP or CANCEL removes that highlight. Because this pressed state lives in the instance, each
 * TextView needs its own instance.
 */
package com.sollavio.apple.circle.tools;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 点击名字时给它加按下背景并分发点击；点在空白处时，passToTextView 为 true 则交给 TextView 自己处理
 */
public class CircleMovementMethod extends LinkMovementMethod {

    private static final int PRESSED_COLOR = 0xffcccccc;

    /**
     * When false, touches that miss a span are reported as unhandled instead of reaching
     * LinkMovementMethod.
     */
    private final boolean passToTextView;
    private BackgroundColorSpan pressedSpan;
    private ClickableSpan pressedClickable;

    public CircleMovementMethod(Context context, boolean passToTextView) {
        this.passToTextView = passToTextView;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            ClickableSpan span = findSpan(widget, buffer, event);
            if (span != null) {
                pressedClickable = span;
                pressedSpan = new BackgroundColorSpan(PRESSED_COLOR);
                buffer.setSpan(pressedSpan, buffer.getSpanStart(span), buffer.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Consuming the DOWN keeps the gesture coming here, so the matching UP can be
                // checked.
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP) {
            ClickableSpan span = findSpan(widget, buffer, event);
            ClickableSpan pressed = pressedClickable;
            // The highlight is cleared before the check, so it disappears even when the finger
            // lifted elsewhere or on another span.
            clearPressed(buffer);
            if (span != null && span == pressed) {
                span.onClick(widget);
                return true;
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            clearPressed(buffer);
        }
        // 点在名字以外的地方
        return passToTextView && super.onTouchEvent(widget, buffer, event);
    }

    private void clearPressed(Spannable buffer) {
        if (pressedSpan != null) {
            buffer.removeSpan(pressedSpan);
        }
        pressedSpan = null;
        pressedClickable = null;
    }

    private ClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        // Touch coordinates are moved into text coordinates by removing the total padding and
        // adding the current scroll, before the line and character offset are looked up.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] spans = buffer.getSpans(off, off, ClickableSpan.class);
        // When spans overlap, the first one at that offset wins.
        return spans.length > 0 ? spans[0] : null;
    }
}
