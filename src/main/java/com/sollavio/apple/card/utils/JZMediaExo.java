/*
 * Plugs Android's MediaPlayer into the Jzvd video widget as its playback engine. prepare always
 * releases any earlier player first, then builds a new one from the widget's current URL and
 * prepares it asynchronously. The prepared and completion callbacks are posted to the main thread,
 * and they reach the widget only while that player is still the current one. start, pause and
 * isPlaying forward to the current player and do nothing when there is none.
 */
package com.sollavio.apple.card.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.Jzvd;

/**
 * 视频播放引擎：用系统 MediaPlayer 播放播放器数据源里的地址
 */
public class JZMediaExo extends JZMediaInterface {
    private static final String TAG = "JZMediaExo";
    /**
     * Main-thread handler, so the widget is always called on the UI thread, whatever thread the
     * MediaPlayer listeners fire on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;

    public JZMediaExo(Jzvd jzvd) {
        super(jzvd);
    }

    @Override
    public void prepare() {
        release();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(String.valueOf(jzvd.jzDataSource.getCurrentUrl()));
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A release in between (another video started) drops this player.
                            if (mediaPlayer == player) {
                                jzvd.onPrepared();
                            }
                        }
                    });
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mediaPlayer == player) {
                                Jzvd.resetAllVideos();
                            }
                        }
                    });
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "prepare failed", e);
            // After a failure no player is left, so start, pause and isPlaying do nothing until
            // the next prepare.
            release();
        }
    }

    @Override
    public void start() {
        super.start();
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void release() {
        super.release();
        if (mediaPlayer != null) {
            // The field is cleared before release, so callbacks that are already posted fail the
            // mediaPlayer == player check and are dropped.
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
    }
}
