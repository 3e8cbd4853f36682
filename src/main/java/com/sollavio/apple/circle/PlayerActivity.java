/*
 * Plays one video full screen from a URL passed in the start intent. On long press it offers to
 * forward the video to a chat, add it to the user's collection on the server, or save it to the
 * gallery. The static starters pack the path, cover, peer id, name, timestamp and mute flag into
 * extras, and onCreate reads them back, builds the player and its controller, and starts playback.
 * Forward and save both go through downLoad, which fetches the file into a temp file and then
 * passes it to forward or save. The isExit flag, set in onDestroy, stops late download callbacks
 * from touching the UI.
 */
package com.sollavio.apple.circle;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.ForWardActivity;
import com.sollavio.apple.circle.tools.LogUtil;
import com.sollavio.apple.circle.tools.ProxyVideoCacheManager;
import com.sollavio.apple.circle.view.BottomChooseDialog;
import com.sollavio.apple.circle.view.Controller;
import com.sollavio.apple.circle.view.VideoStateView;
import com.sollavio.apple.circle.view.XVideoView;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.ui.activity.BaseActivity;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.utils.ToastManager;
import com.dueeeke.videocontroller.component.CompleteView;
import com.dueeeke.videocontroller.component.ErrorView;
import com.dueeeke.videocontroller.component.VodControlView;
import com.google.gson.Gson;

import io.rong.imkit.MediaUtils;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.SightMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PlayerActivity extends BaseActivity {
    private XVideoView mVideoView;
    private static final String extra_videoPath = "extra_videoPath";
    private static final String extra_coverPath = "extra_coverPath";
    private static final String extra_userId = "extra_userId";
    private static final String extra_userName = "extra_userName";
    private static final String extra_dataTime = "extra_dataTime";
    private static final String extra_isMute = "extra_isMute";

    /**
     * Filled from the intent in onCreate. videoPath feeds the player's proxy, the download and the
     * collect request.
     */
    private String videoPath;
    private String coverPath;
    private String targetId;
    private String targetName;
    private long dataTime;
    private boolean isMute;

    private ProgressDialog progressDialog;

    /**
     * Like the other starter, but it also passes the mute flag.
     */
    public static void startVideoPlayActivity(Context context, String mobilePhone, String name, long createTime, String videoUri, String coverUri, boolean isMute) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(extra_videoPath, videoUri);
        intent.putExtra(extra_coverPath, coverUri);
        intent.putExtra(extra_userId, mobilePhone);
        intent.putExtra(extra_userName, name);
        intent.putExtra(extra_dataTime, createTime);
        intent.putExtra(extra_isMute, isMute);
        context.startActivity(intent);
    }

    /**
     * Omits the mute extra, so onCreate falls back to false and the video plays with sound.
     */
    public static void startVideoPlayActivity(Context context, String mobilePhone, String name, long createTime, String videoUri, String coverUri) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(extra_videoPath, videoUri);
        intent.putExtra(extra_coverPath, coverUri);
        intent.putExtra(extra_userId, mobilePhone);
        intent.putExtra(extra_userName, name);
        intent.putExtra(extra_dataTime, createTime);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        Intent intent = getIntent();
        videoPath = intent.getStringExtra(extra_videoPath);
        coverPath = intent.getStringExtra(extra_coverPath);
        targetId = intent.getStringExtra(extra_userId);
        targetName = intent.getStringExtra(extra_userName);
        // A missing time extra gives 0 and a missing mute extra gives false. Missing string extras
        // stay null.
        dataTime = intent.getLongExtra(extra_dataTime, 0);
        isMute = intent.getBooleanExtra(extra_isMute, false);

        FrameLayout playerContainer = findViewById(R.id.player_container);
        // The video view is created in code and assigned here. The lifecycle callbacks and the
        // long-press menu use it later.
        playerContainer.addView(mVideoView = new XVideoView(context));
        Controller controller = new Controller(context);
        controller.setEnableInNormal(true);
        controller.setLongPressListener(new Controller.LongPressListener() {
            @Override
            public void onLongPress() {
                // Dialog positions follow the order of the labels after the listener: 0 forwards,
                // 1 collects and 2 saves.
                new BottomChooseDialog(context, new BottomChooseDialog.ClickListener() {
                    @Override
                    public void click(BaseDialog dialog, int position) {
                        dialog.dismiss();
                        if (position == 0) {
                            // Forwarding is checked twice: here against the playing video before
                            // any download starts, and again in forward on the downloaded file. A
                            // MediaUtils.getDuration result above 120 cancels it with a toast.
                            long videoDuration = mVideoView.getDuration();
                            int duration = MediaUtils.getDuration(videoDuration);
                            showLog("videoDuration      " + videoDuration);
                            if (duration > 120) {
                                showToast("视频太长，不能发送给朋友");
                                return;
                            }
                            // Forward and save each get a new temp file from MediaUtils. They
                            // differ only in the isForward flag passed to downLoad.
                            File fileTarget = MediaUtils.getTempVideoFile(context);
                            downLoad(videoPath, fileTarget, true);
                        } else if (position == 1) {
                            collect();
                        } else if (position == 2) {
                            File fileTarget = MediaUtils.getTempVideoFile(context);
                            downLoad(videoPath, fileTarget, false);
                        }
                    }
                }, "发送给朋友", "收藏", "保存视频").show();
            }
        });
        controller.setEnableOrientation(/*enable*/false);
        VideoStateView prepareView = new VideoStateView(this);//加载准备界面
        prepareView.loadCover(coverPath);
        controller.addControlComponent(prepareView);
        controller.addControlComponent(new CompleteView(this)); //自动完成播放界面
        controller.addControlComponent(new ErrorView(this)); //错误界面
        controller.addControlComponent(new VodControlView(this));//点播控制条
        mVideoView.setVideoController(controller);
        // Playback uses the URL returned by the proxy manager for videoPath, while the download
        // and collect paths still use the raw videoPath.
        String proxyUrl = ProxyVideoCacheManager.getProxy(activity).getProxyUrl(videoPath);
        mVideoView.setUrl(proxyUrl); //设置视频地址
        mVideoView.setMute(isMute);
        mVideoView.start(); //开始播放

    }

    /**
     * Shows a progress dialog and asks the chat SDK to download url as a private-chat video keyed
     * by targetId. It then moves the result to fileTarget and forwards or saves it. The dialog is
     * created once and reused, so its message is reset here after onProgress left a percentage in
     * it last time.
     */
    private void downLoad(String url, File fileTarget, final boolean isForward) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage("正在下载...");
        progressDialog.show();
        RongIM.getInstance().downloadMedia(Conversation.ConversationType.PRIVATE, targetId, RongIMClient.MediaType.VIDEO, url, new RongIMClient.DownloadMediaCallback() {
            @Override
            public void onSuccess(String filePath) {
                LogUtil.e("onSuccess   " + filePath);
                // Callbacks can arrive after the activity is destroyed. When isExit is set they
                // return before touching the dialog or showing toasts.
                if (isExit) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                File fileTemp = new File(filePath);
                // The downloaded file is moved, not copied. If renameTo returns false the download
                // is reported as failed, and nothing is forwarded or saved.
                boolean isOk = fileTemp.renameTo(fileTarget);
                if (isOk) {
                    if (isForward) {
                        forward(fileTarget);
                    } else {
                        save(fileTarget);
                    }
                    LogUtil.e("isOk   " + isOk + "     fileTarget  " + fileTarget.getAbsolutePath());
                } else {
                    showToast("视频文件下载失败");
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                LogUtil.e("errorCode   " + errorCode);
                if (isExit) {
                    return;
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                showToast("视频文件下载失败");
            }

            @Override
            public void onProgress(int i) {
                LogUtil.e("progress   " + i);
                if (isExit) {
                    return;
                }
                if (progressDialog != null) {
                    // Replaces the dialog text with the bare percentage, for example
                    // onProgress(45) shows "45%".
                    progressDialog.setMessage(i + "%");
                }
            }
        });
    }

    /**
     * Reads the duration from the file itself and passes it through MediaUtils.getDuration again,
     * cancelling above 120. Otherwise it wraps the file in a sight message and opens
     * ForWardActivity with a one-element list under the forward_message_list extra.
     */
    private void forward(File fileTarget) {
        int videoDuration = MediaUtils.getDuration(fileTarget.getAbsolutePath());
        showLog("videoDuration      " + videoDuration);
        int duration = MediaUtils.getDuration(videoDuration);
        if (duration > 120) {
            showToast("视频太长，不能发送给朋友");
            return;
        }
        SightMessage sightMessage = SightMessage.obtain(Uri.fromFile(fileTarget), duration);
        Intent intent = new Intent(context, ForWardActivity.class);
        ArrayList<MessageContent> messageContentArrayList = new ArrayList<>();
        messageContentArrayList.add(sightMessage);
        intent.putParcelableArrayListExtra("forward_message_list", messageContentArrayList);
        context.startActivity(intent);
    }


    /**
     * Asks the media scanner to index the file so it can appear in the gallery. The completion
     * callback is null, so the toast shows without waiting for the scan.
     */
    private void save(File fileTarget) {
        MediaScannerConnection.scanFile(context, new String[]{fileTarget.getAbsolutePath()}, null, null);
        showToast("视频已保存至相册");
    }

    /**
     * Posts the current user's phone and token with the video and cover URLs and the target's name
     * and time. media_type is fixed at 2 here. Loading starts in onStart and stops in onDataDeal,
     * which shows the server message on failure.
     */
    private void collect() {
        Map<String, Object> params = new HashMap<>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        params.put("title", targetName);
        params.put("sourceFrom", targetName);
        params.put("createtime", dataTime);
        params.put("media_type", 2);
        params.put("avatar", videoPath);
        params.put("avatar1", coverPath);

        // The map is never filled, so content is always the JSON of an empty map, "{}".
        Map<String, Object> map = new HashMap<>();
        params.put("content", new Gson().toJson(map));
        Api.collectAdd(params, new EntityOb<Object>(context) {
            @Override
            public void onDataDeal(boolean isSuccess, int code, Object response, String message) {
                stopLoading();
                if (isSuccess) {
                    ToastManager.getInstance().show("收藏成功");
                } else {
                    ToastManager.getInstance().show(message);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                startLoading();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        if (mVideoView != null) {
            mVideoView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView != null) {
            mVideoView.pause();
        }
    }

    /**
     * Set at the start of onDestroy and never reset. The download callbacks read it to skip UI
     * work after teardown.
     */
    private boolean isExit;

    @Override
    protected void onDestroy() {
        // The flag is raised and the dialog dismissed before super.onDestroy, so pending download
        // callbacks stop before teardown.
        isExit = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.release();
        }
    }

    @Override
    public void onBackPressed() {
        // The video view gets the back press first. Only when there is no view, or the view
        // returns false, does the activity handle it normally.
        if (mVideoView == null || !mVideoView.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
