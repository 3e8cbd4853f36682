/*
 * Stand-in for DKPlayer 3.2's VideoView (com.dueeeke.videoplayer.player), which no registry
 * serves. It plays nothing but runs the player states and reports them to its controller and
 * its OnStateChangeListener: start() prepares (idle -> preparing; prepared and playing on the
 * next main-loop turn), pause()/resume(), release() back to idle. The duration is read from a
 * local file's metadata (0 for a stream or when unknown); with a known duration, playback
 * completes (or loops) after that much playing time. Full screen moves the player into the
 * activity's window.
 */
package com.dueeeke.videoplayer.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dueeeke.videocontroller.StandardVideoController;

import java.io.File;

public class VideoView extends FrameLayout {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    public interface OnStateChangeListener {
        void onPlayStateChanged(int playState);
    }

    public static class SimpleOnStateChangeListener implements OnStateChangeListener {
        @Override
        public void onPlayStateChanged(int playState) {
        }
    }

    private final FrameLayout playerContainer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private StandardVideoController controller;
    private OnStateChangeListener stateListener;
    private String url;
    private boolean mute;
    private boolean looping;
    private int playState = STATE_IDLE;
    private long duration;
    private long position;
    private long playingSince;
    private int generation;
    private boolean fullScreen;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            if (looping) {
                position = 0;
                playingSince = SystemClock.uptimeMillis();
                scheduleCompletion();
            } else {
                position = duration;
                setPlayState(STATE_PLAYBACK_COMPLETED);
            }
        }
    };

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        playerContainer = new FrameLayout(context);
        playerContainer.setBackgroundColor(Color.BLACK);
        addView(playerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoController(StandardVideoController videoController) {
        if (controller != null) {
            playerContainer.removeView(controller);
        }
        controller = videoController;
        if (controller != null) {
            if (controller.getParent() instanceof ViewGroup) {
                ((ViewGroup) controller.getParent()).removeView(controller);
            }
            playerContainer.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            controller.setMediaPlayer(this);
            controller.setPlayState(playState);
        }
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        stateListener = listener;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMute(boolean isMute) {
        this.mute = isMute;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void start() {
        if (playState == STATE_PAUSED) {
            resume();
            return;
        }
        if (playState != STATE_IDLE && playState != STATE_ERROR && playState != STATE_PLAYBACK_COMPLETED) {
            return;
        }
        if (url == null || url.trim().isEmpty()) {
            setPlayState(STATE_ERROR);
            return;
        }
        position = 0;
        duration = readDuration(url);
        setPlayState(STATE_PREPARING);
        final int prepared = ++generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (prepared == generation && playState == STATE_PREPARING) {
                    onPrepared();
                }
            }
        });
    }

    public void onPrepared() {
        setPlayState(STATE_PREPARED);
        playingSince = SystemClock.uptimeMillis();
        setPlayState(STATE_PLAYING);
        scheduleCompletion();
    }

    public void pause() {
        if (playState == STATE_PLAYING) {
            position += SystemClock.uptimeMillis() - playingSince;
            handler.removeCallbacks(completion);
            setPlayState(STATE_PAUSED);
        }
    }

    public void resume() {
        if (playState == STATE_PAUSED) {
            playingSince = SystemClock.uptimeMillis();
            setPlayState(STATE_PLAYING);
            scheduleCompletion();
        }
    }

    public void release() {
        if (playState != STATE_IDLE) {
            generation++;
            handler.removeCallbacks(completion);
            position = 0;
            setPlayState(STATE_IDLE);
        }
    }

    public long getDuration() {
        return duration;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void startFullScreen() {
        Activity activity = activity(getContext());
        if (fullScreen || activity == null) {
            return;
        }
        removeView(playerContainer);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(playerContainer,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullScreen = true;
    }

    public void stopFullScreen() {
        if (!fullScreen) {
            return;
        }
        if (playerContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) playerContainer.getParent()).removeView(playerContainer);
        }
        addView(playerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fullScreen = false;
    }

    public boolean onBackPressed() {
        if (fullScreen) {
            stopFullScreen();
            return true;
        }
        return false;
    }

    private void setPlayState(int state) {
        playState = state;
        if (controller != null) {
            controller.setPlayState(state);
        }
        if (stateListener != null) {
            stateListener.onPlayStateChanged(state);
        }
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (duration > 0) {
            handler.postDelayed(completion, Math.max(0, duration - position));
        }
    }

    private static long readDuration(String url) {
        String path = url.startsWith("file://") ? url.substring(7) : url;
        if (!new File(path).isFile()) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return d == null ? 0 : Long.parseLong(d);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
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
}
