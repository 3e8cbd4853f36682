/*
 * Video controller that extends StandardVideoController and forwards single-tap and long-press
 * gestures to optional listeners set after construction. Both overrides keep the base behaviour. A
 * long press runs the base handler first and then notifies its listener. A confirmed single tap
 * notifies its listener first and then returns the base result.
 */
package com.sollavio.apple.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.sollavio.apple.circle.tools.LogUtil;
import com.dueeeke.videocontroller.StandardVideoController;

public class Controller extends StandardVideoController {


    /**
     * All constructors chain down to the three-argument form, which passes the attributes and
     * default style to the base controller.
     */
    public Controller(Context context) {
        this(context, null);
    }

    public Controller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Controller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private PressListener pressListener;
    private LongPressListener longPressListener;

    public void setPressListener(PressListener pressListener) {
        this.pressListener = pressListener;
    }

    public void setLongPressListener(LongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        LogUtil.e("ghjmk,.");
        if (longPressListener != null) {
            longPressListener.onLongPress();
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // The listener runs before the base handling, and returning super's value keeps the base
        // decision on whether the tap is consumed.
        if (pressListener != null) {
            pressListener.press();
        }
        return super.onSingleTapConfirmed(e);
    }

    public interface PressListener {
        void press();
    }

    public interface LongPressListener {
        void onLongPress();
    }

}
