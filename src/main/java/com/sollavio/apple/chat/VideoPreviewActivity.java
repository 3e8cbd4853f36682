/*
 * Shows a cover image from the "cover" extra over a platform VideoView and starts the "url" video
 * only when the cover is tapped. A tap hides the cover, sets the URI and starts playback. On
 * completion the cover shows again, so the next tap sets the URI anew and plays from the
 * beginning. A MediaController supplies standard playback controls, and onPause pauses playback.
 */
package com.sollavio.apple.chat;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.base.TitleBaseActivity;
import com.sollavio.base.utils.ImageLoader;

/**
 * 视频预览：先显示封面，点击后播放
 */
public class VideoPreviewActivity extends TitleBaseActivity {

    private VideoView mVideoView;
    private ImageView mCoverIv;

    public static void preview(Context context, String url, String cover) {
        Intent intent = new Intent(context, VideoPreviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("cover", cover);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_preview;
    }

    @Override
    protected void init() {
        setTitleText("视频");
        final String url = getIntent().getStringExtra("url");
        mVideoView = findViewById(R.id.video_preview_vv);
        mCoverIv = findViewById(R.id.video_preview_cover);
        // The cover loads through ImageLoader, with the default portrait drawable passed along.
        ImageLoader.getInstance().load(this, mCoverIv, getIntent().getStringExtra("cover"), R.drawable.rc_default_portrait);
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mCoverIv.setVisibility(View.VISIBLE);
            }
        });
        mCoverIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing url leaves the cover visible and shows a toast instead of
                // trying to play.
                if (TextUtils.isEmpty(url)) {
                    showToast("视频地址无效");
                    return;
                }
                mCoverIv.setVisibility(View.GONE);
                mVideoView.setVideoURI(Uri.parse(url));
                mVideoView.start();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }
}
