/*
 * Overlay for a video player that shows a cover image, a centered play icon and a loading spinner,
 * stacked in a frame on black. The player hands itself over through attach and then reports state
 * changes. Idle shows the play icon, preparing swaps it for the spinner, and any other state hides
 * the whole overlay. A tap starts the attached player until a caller replaces the click listener.
 */
package com.sollavio.apple.circle.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

/**
 * 视频准备界面：封面加播放按钮；准备中显示加载圈，开始播放后隐藏，回到空闲时重新显示。
 * 点击时开始播放，外部设置的点击监听会取代它（列表里点击打开播放页）
 */
public class VideoStateView extends FrameLayout implements IControlComponent {

    private final ImageView mThumb;
    private final ImageView mStartPlay;
    private final ProgressBar mLoading;
    /**
     * Set by attach and null until then, so the default click does nothing before a player is
     * attached.
     */
    private VideoView mPlayer;

    public VideoStateView(Context context) {
        this(context, null);
    }

    public VideoStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        // The children are added as cover, play icon, spinner, so each later one draws over the
        // cover.
        mThumb = new ImageView(context);
        mThumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mThumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mStartPlay = new ImageView(context);
        mStartPlay.setImageResource(android.R.drawable.ic_media_play);
        addView(mStartPlay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mLoading = new ProgressBar(context);
        // The spinner starts hidden and appears only when the preparing state arrives.
        mLoading.setVisibility(GONE);
        addView(mLoading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // A view holds only one click listener, so calling setOnClickListener from outside
        // replaces this start-playback handler.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer != null) {
                    mPlayer.start();
                }
            }
        });
    }

    /**
     * Glide loads the image asynchronously into the full-size cover view, which is cropped to fill
     * the frame.
     */
    public void loadCover(String url) {
        Glide.with(getContext()).load(url).into(mThumb);
    }

    @Override
    public void attach(VideoView player) {
        mPlayer = player;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPlayStateChanged(int playState) {
        switch (playState) {
            case VideoView.STATE_IDLE:
                setVisibility(VISIBLE);
                mStartPlay.setVisibility(VISIBLE);
                mLoading.setVisibility(GONE);
                break;
            case VideoView.STATE_PREPARING:
                setVisibility(VISIBLE);
                mStartPlay.setVisibility(GONE);
                mLoading.setVisibility(VISIBLE);
                break;
            default:
                // Every other state hides the whole overlay, cover included, so the video surface
                // shows through.
                setVisibility(GONE);
                break;
        }
    }
}
