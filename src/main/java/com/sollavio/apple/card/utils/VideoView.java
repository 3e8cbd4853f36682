/*
 * Jzvd standard player with one optional hook on its start button; all other behavior is the base
 * player's.
 */
package com.sollavio.apple.card.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.jzvd.JzvdStd;

/**
 * 名片里的视频播放器：点击开始按钮时先通知外部（用来停掉正在播放的音频）
 */
public class VideoView extends JzvdStd {
    private View.OnClickListener startClickListener;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartClickListener(View.OnClickListener startClickListener) {
        this.startClickListener = startClickListener;
    }

    @Override
    public void onClick(View v) {
        // The hook runs before super.onClick, so outside code acts before the base player handles
        // the tap; taps on other views never reach it.
        if (v == startButton && startClickListener != null) {
            startClickListener.onClick(v);
        }
        super.onClick(v);
    }
}
