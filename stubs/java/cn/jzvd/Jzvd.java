/*
 * Stand-in for JiaoZiVideoPlayer's Jzvd (cn.jzvd, v7.0_preview API), which no registry serves.
 * A FrameLayout player that plays nothing but keeps the player states: the start button prepares
 * through its JZMediaInterface (normal -> preparing -> playing), pauses and resumes. One player
 * plays at a time (CURRENT_JZVD); resetAllVideos() stops it. currentScreen is 0 in the page and
 * 1 in full screen (the full-screen button of JzvdStd); backPress() leaves full screen.
 */
package cn.jzvd;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class Jzvd extends FrameLayout implements View.OnClickListener {

    static final int STATE_NORMAL = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PLAYING = 4;
    static final int STATE_PAUSE = 5;

    static final int SCREEN_NORMAL = 0;
    static final int SCREEN_FULLSCREEN = 1;

    public static Jzvd CURRENT_JZVD;

    public JZDataSource jzDataSource;
    public int currentScreen = SCREEN_NORMAL;
    public int currentState = STATE_NORMAL;
    public ImageView startButton;
    JZMediaInterface mediaInterface;

    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;

    public Jzvd(Context context) {
        this(context, null);
    }

    public Jzvd(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(this);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setUp(String url, String title, int screen, JZMediaInterface mediaInterface) {
        if (jzDataSource != null && jzDataSource.containsTheUrl(url) && this.mediaInterface != null) {
            // the same video bound again (a recycled row): keep its engine and state
            return;
        }
        if (CURRENT_JZVD == this) {
            resetAllVideos();
        }
        this.jzDataSource = new JZDataSource(url, title);
        this.currentScreen = screen;
        this.mediaInterface = mediaInterface;
        setState(STATE_NORMAL);
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            if (jzDataSource == null || jzDataSource.getCurrentUrl() == null) {
                return;
            }
            if (currentState == STATE_NORMAL) {
                startVideo();
            } else if (currentState == STATE_PLAYING) {
                mediaInterface.pause();
                setState(STATE_PAUSE);
            } else if (currentState == STATE_PAUSE) {
                mediaInterface.start();
                setState(STATE_PLAYING);
            }
        }
    }

    public void startVideo() {
        if (CURRENT_JZVD != null && CURRENT_JZVD != this) {
            resetAllVideos();
        }
        CURRENT_JZVD = this;
        setState(STATE_PREPARING);
        mediaInterface.prepare();
    }

    public void onPrepared() {
        if (currentState != STATE_PREPARING) {
            return;
        }
        mediaInterface.start();
        setState(STATE_PLAYING);
    }

    void setState(int state) {
        currentState = state;
        startButton.setImageResource(state == STATE_PLAYING ? android.R.drawable.ic_media_pause
                : android.R.drawable.ic_media_play);
        startButton.setVisibility(state == STATE_PREPARING ? INVISIBLE : VISIBLE);
    }

    void reset() {
        if (currentScreen == SCREEN_FULLSCREEN) {
            gotoScreenNormal();
        }
        if (mediaInterface != null) {
            mediaInterface.release();
        }
        setState(STATE_NORMAL);
    }

    /**
     * Only moves the view into the decor view, whereas the library also switches orientation and
     * hides the system bars.
     */
    void gotoScreenFullscreen() {
        Activity activity = activity(getContext());
        if (activity == null || currentScreen == SCREEN_FULLSCREEN || !(getParent() instanceof ViewGroup)) {
            return;
        }
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        normalParent.removeView(this);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        currentScreen = SCREEN_FULLSCREEN;
    }

    void gotoScreenNormal() {
        if (currentScreen != SCREEN_FULLSCREEN) {
            return;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (normalParent != null) {
            normalParent.addView(this, Math.min(normalIndex, normalParent.getChildCount()), normalParams);
        }
        normalParent = null;
        currentScreen = SCREEN_NORMAL;
    }

    private static Activity activity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean backPress() {
        if (CURRENT_JZVD != null && CURRENT_JZVD.currentScreen == SCREEN_FULLSCREEN) {
            CURRENT_JZVD.gotoScreenNormal();
            return true;
        }
        return false;
    }

    public static void resetAllVideos() {
        if (CURRENT_JZVD != null) {
            Jzvd current = CURRENT_JZVD;
            CURRENT_JZVD = null;
            current.reset();
        }
    }
}
