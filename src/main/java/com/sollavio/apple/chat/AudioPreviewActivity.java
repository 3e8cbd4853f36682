/*
 * Plays one audio address, passed in the Intent under "url", with a single text button that
 * toggles between play and stop. A non-null mPlayer is the playing state. play creates a player,
 * prepares it asynchronously and starts it once it is ready; stop releases it, nulls the field and
 * resets the label. Completion, errors and onDestroy all go through stop, so no player outlives
 * the screen.
 */
package com.sollavio.apple.chat;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.base.TitleBaseActivity;

import java.io.IOException;

/**
 * 音频预览：播放 / 停止
 */
public class AudioPreviewActivity extends TitleBaseActivity {

    private MediaPlayer mPlayer;
    private TextView mPlayTv;
    private String mUrl;

    public static void preview(Context context, String url) {
        Intent intent = new Intent(context, AudioPreviewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_audio_preview;
    }

    @Override
    protected void init() {
        setTitleText("语音");
        mUrl = getIntent().getStringExtra("url");
        mPlayTv = findViewById(R.id.audio_preview_play);
        mPlayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while the player is still preparing also counts as playing, so it stops
                // and releases the unprepared player.
                if (mPlayer != null) {
                    stop();
                } else {
                    play();
                }
            }
        });
    }

    private void play() {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mUrl);
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    showToast("无法播放该语音");
                    stop();
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
            mPlayer.prepareAsync();
            // The label switches to stop as soon as preparing begins, before any sound plays.
            mPlayTv.setText("停止");
        } catch (IOException | RuntimeException e) {
            showToast("无法播放该语音");
            stop();
        }
    }

    private void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPlayTv.setText("播放");
    }

    @Override
    protected void onDestroy() {
        stop();
        super.onDestroy();
    }
}
