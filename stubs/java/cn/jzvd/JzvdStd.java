/*
 * Stand-in for JiaoZiVideoPlayer's JzvdStd (cn.jzvd, v7.0_preview API), which no registry serves:
 * the standard Jzvd with a cover image (thumbImageView, shown until playback starts) and a
 * full-screen button.
 */
package cn.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

public class JzvdStd extends Jzvd {

    public ImageView thumbImageView;
    private final ImageView fullscreenButton;

    public JzvdStd(Context context) {
        this(context, null);
    }

    public JzvdStd(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike the library's JzvdStd, which inflates a layout with a start button, a progress
        // bar and other controls, this stub builds only a cover and a full-screen button in code.
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbImageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        fullscreenButton.setOnClickListener(this);
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    @Override
    public void onClick(View v) {
        if (v == fullscreenButton) {
            if (currentScreen == SCREEN_FULLSCREEN) {
                gotoScreenNormal();
            } else {
                gotoScreenFullscreen();
            }
            return;
        }
        super.onClick(v);
    }

    @Override
    void setState(int state) {
        super.setState(state);
        if (thumbImageView != null) {
            thumbImageView.setVisibility(state == STATE_NORMAL ? VISIBLE : GONE);
        }
    }
}
