/*
 * Records mono AAC audio from the microphone into an MPEG-4 temp file and hands its absolute path
 * back to the caller. One floating button toggles recording, switching the chronometer, the status
 * text, the keep-screen-on flag and startRecording/stopRecording together. The mStartRecording
 * flag and mRecorder are the state every handler reads. The header's back icon stops silently and
 * leaves. The confirm text stops with a toast and returns RESULT_OK with the path under "data",
 * but only when a readable, non-empty file exists. onDestroy stops any recorder still running.
 */
package com.sollavio.apple.card.activity;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.HeadBar;
import com.melnykov.fab.FloatingActionButton;

import io.rong.imkit.MediaUtils;

import java.io.File;

public class AudioRecordActivity extends BaseActivity {

    FloatingActionButton mRecordButton;
    Chronometer mChronometer;
    TextView mRecordingPrompt;
    HeadBar headBar;
    ImageView recordProgressBar;

    /**
     * True only from a successful MediaRecorder.start() until the next stopRecording; the button
     * handlers read it to choose between starting and stopping.
     */
    private boolean mStartRecording = false;
    private MediaRecorder mRecorder;
    /**
     * Replaced by a fresh temp file on every start, so confirm returns the most recent take and
     * earlier files are no longer referenced here.
     */
    private File tempVoiceFile;
    private Handler handler;

    public AudioRecordActivity() {
        // Bound to the main looper so the delayed re-enable of the record button runs on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_record);
        // Must follow setContentView: binding looks the views up in the inflated layout, and every
        // view field used below is null until then.
        ButterKnife.bind(this);

        headBar.setTitle("录音");
        headBar.setBackgroundColor(getCustomStyleColor(R.attr.custom_attr_app_title_color));
        headBar.setLeftIcon(R.drawable.ic_arrow_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStartRecording) {
                    stopRecording(false);
                }
                // No result is set here, so the caller receives RESULT_CANCELED, the Activity
                // default.
                onBackPressed();
            }
        }).setRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStartRecording) {
                    // Stopping first finalizes the file, so the length check below sees the
                    // written data.
                    stopRecording(true);
                }

                // Rejects a confirm before any take, or after a take that left an empty or
                // unreadable file.
                if (tempVoiceFile != null && tempVoiceFile.exists() && tempVoiceFile.canRead() && tempVoiceFile.length() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("data", tempVoiceFile.getAbsolutePath());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast("请先录制文件");
                }
            }
        });

        //浮动按钮跟随点击事件改变颜色
        mRecordButton.setColorNormal(getResources().getColor(R.color.accent));
        mRecordButton.setColorPressed(getResources().getColor(R.color.primary));
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled for 800 ms and re-enabled by the handler below, so a rapid double tap
                // cannot start and stop a recorder back to back.
                mRecordButton.setEnabled(false);
                if (!mStartRecording) {
                    mRecordButton.setImageResource(R.drawable.ic_media_stop);
                    // Resetting the base to now makes the display count from zero for each take.
                    mChronometer.setBase(SystemClock.elapsedRealtime());
                    mChronometer.start();
                    mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                        public void onChronometerTick(Chronometer chronometer) {
                            mRecordingPrompt.setText("录制中...");
                        }
                    });
                    // Keeps the screen on while recording; the flag is cleared on stop and in
                    // startRecording's failure path.
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    mRecordingPrompt.setText("录制中");
                    // The UI is switched to recording before the recorder starts; startRecording's
                    // catch block reverts it if setup fails.
                    startRecording();
                } else {
                    mRecordButton.setImageResource(R.drawable.ic_mic_white_36dp);
                    mChronometer.stop();
                    mRecordingPrompt.setText("点击按钮录制");
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    stopRecording(true);
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRecordButton.setEnabled(true);
                    }
                }, 800);
            }
        });
    }

    /**
     * The setters follow MediaRecorder's required order: source, then output format, then output
     * file and encoder, then prepare and start; out of this order they throw
     * IllegalStateException. Any failure resets the flag and the UI to idle and shows a failure
     * toast.
     */
    public void startRecording() {
        try {
            tempVoiceFile = MediaUtils.getTempAudioFile(context);
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setOutputFile(tempVoiceFile.getAbsolutePath());
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setAudioChannels(1);
            mRecorder.prepare();
            mRecorder.start();
            // Set only after start() returns, so a failed start leaves the activity idle.
            mStartRecording = true;
        } catch (Exception e) {
            e.printStackTrace();
            mStartRecording = false;
            mRecordButton.setImageResource(R.drawable.ic_mic_white_36dp);
            mChronometer.stop();
            mRecordingPrompt.setText("点击按钮录制");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            showToast("录音失败");
        }
    }

    @Override
    protected void onDestroy() {
        // Passing false avoids a completion toast as the screen closes, and the microphone is
        // released if the user leaves mid-recording.
        stopRecording(false);
        super.onDestroy();
    }

    /**
     * showHint only controls whether the completion toast is shown. Does nothing when no recorder
     * exists.
     */
    public void stopRecording(boolean showHint) {
        if (mRecorder == null) {
            return;
        }

        try {
            mRecorder.stop();
            mRecorder.release();
            if(showHint){
                showToast("录制已完成");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared even when stop() threw, so the next button tap starts a fresh recorder instead
        // of trying to stop again.
        mStartRecording = false;
        mRecorder = null;
    }
}
