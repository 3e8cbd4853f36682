/*
 * Stand-in for DKPlayer 3.2's VodControlView (com.dueeeke.videocontroller.component), which no
 * registry serves: the bottom bar (play/pause, full screen), shown while the controls are shown
 * and the video is playing or paused.
 */
package com.dueeeke.videocontroller.component;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dueeeke.videoplayer.controller.IControlComponent;
import com.dueeeke.videoplayer.player.VideoView;

public class VodControlView extends FrameLayout implements IControlComponent {

    private final LinearLayout bar;
    private final ImageView playButton;
    private VideoView player;
    private int playState = VideoView.STATE_IDLE;
    private boolean controlsShown;

    public VodControlView(Context context) {
        super(context);
        bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.parseColor("#66000000"));
        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                if (playState == VideoView.STATE_PLAYING) {
                    player.pause();
                } else {
                    player.start();
                }
            }
        });
        ImageView fullScreen = new ImageView(context);
        fullScreen.setImageResource(android.R.drawable.ic_menu_crop);
        fullScreen.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null) {
                    return;
                }
                if (player.isFullScreen()) {
                    player.stopFullScreen();
                } else {
                    player.startFullScreen();
                }
            }
        });
        bar.addView(playButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        bar.addView(fullScreen, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar.setVisibility(GONE);
    }

    @Override
    public void attach(VideoView player) {
        this.player = player;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        controlsShown = isVisible;
        update();
    }

    @Override
    public void onPlayStateChanged(int playState) {
        this.playState = playState;
        playButton.setImageResource(playState == VideoView.STATE_PLAYING ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
        update();
    }

    private void update() {
        boolean active = playState == VideoView.STATE_PLAYING || playState == VideoView.STATE_PAUSED;
        bar.setVisibility(controlsShown && active ? VISIBLE : GONE);
    }
}
