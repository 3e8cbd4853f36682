/*
 * Image box that loads a cover through ImageLoader and sizes itself from the screen width alone.
 * Each constructor and each setMediaInfo call reloads the cover and resets this view's layout
 * params.
 */
package com.sollavio.apple.circle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sollavio.apple.R;
import com.sollavio.base.utils.ImageLoader;
import com.sollavio.base.utils.ScreenUtil;

public class MediaView extends FrameLayout {
    private String cover;
    private int w, h, screenWidth, screenHeight;
    private ImageView ivCover,ivType;

    public MediaView(Context context) {
        this(context, null);
    }

    public MediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_media, this, true);
        screenWidth = ScreenUtil.getScreenWidth(context);
        screenHeight = ScreenUtil.getScreenHeight(context);
        ivCover=(ImageView) findViewById(R.id.ivCover);
        ivType=(ImageView) findViewById(R.id.ivType);
        update();
    }

    public void setMediaInfo(String cover, int w, int h) {
        this.cover = cover;
        this.w = w;
        this.h = h;
        update();
    }

    private void update() {
        if(ivCover!=null) {
            // When called from the constructor, this runs before setMediaInfo, while cover is
            // still null.
            ImageLoader.getInstance().load(getContext(), cover, ivCover);
        }
        // fixed 3:4 box, half the screen width tall
        h=screenWidth/2;
        // The w and h passed to setMediaInfo are overwritten here. For example, a screen 1080
        // pixels wide gives h = 540 and w = (int)(540 * 0.75) = 405.
        w=(int) (h*0.75f);
        // Replaces whatever layout params the view had, each time update runs.
        setLayoutParams(new FrameLayout.LayoutParams(w, h));
    }
}
