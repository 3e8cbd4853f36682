/*
 * Adds a collection entry to the chat extension panel that lets the user pick a saved item and
 * send it into the current conversation. onClick checks the private-chat gate and storage
 * permissions, stores the conversation type, target id and extension, then opens
 * CollectListActivity in Choose mode with request code 23. onActivityResult reads the chosen
 * Collect and sends it according to its type: text for types 4 to 6 and a contact card for type 8.
 * For types 1 to 3 it sends a media file through download, which reuses a local copy already
 * present or downloads it first and then calls sendMessage. Those stored fields are used by the
 * result handling and the send callbacks, so onClick must run before onActivityResult.
 */
package com.sollavio.apple.chat.single;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.base.RongHelper;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.base.utils.ToastManager;

import io.rong.common.FileUtils;
import io.rong.contactcard.message.ContactMessage;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectPlugin implements IPluginModule {

    /**
     * Set by obtainDrawable and later used for downloads and the progress dialog; it stays null
     * until the panel has requested the icon.
     */
    private Context context;

    @Override
    public Drawable obtainDrawable(Context context) {
        this.context = context;
        return ContextCompat.getDrawable(context, R.drawable.icon_plugin_collect);
    }

    @Override
    public String obtainTitle(Context context) {
        return "收藏";
    }

    /**
     * Conversation of the last onClick that opened the picker; onActivityResult and sendMessage
     * send into it.
     */
    Conversation.ConversationType conversationType;
    String targetId;

    @Override
    public void onClick(Fragment currentFragment, final RongExtension extension) {
        // In a private chat the picker is not opened when the helper's check returns true.
        Conversation.ConversationType conversationType = extension.getConversationType();
        if (conversationType == Conversation.ConversationType.PRIVATE &&
                RongHelper.getInstance().isFriendButUnableChat(extension.getTargetId(), true, false)) {
            return;
        }

        // 检查存储读写权限
        boolean permissionWRITE = false;
        // Both write and read external storage must be granted; otherwise only a toast is shown
        // and no conversation state is stored.
        boolean permissionREAD = false;
        if (PermissionChecker.checkSelfPermission(currentFragment.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") == PermissionChecker.PERMISSION_GRANTED) {
            permissionWRITE = true;
        }
        if (PermissionChecker.checkSelfPermission(currentFragment.getActivity(), "android.permission.READ_EXTERNAL_STORAGE") == PermissionChecker.PERMISSION_GRANTED) {
            permissionREAD = true;
        }
        if (permissionWRITE && permissionREAD) {
            // 有权限则打开收藏列表进行选择
            this.conversationType = extension.getConversationType();
            targetId = extension.getTargetId();
            rongExtension = extension;
            Intent intent = new Intent(currentFragment.getContext(), CollectListActivity.class);
            intent.putExtra("mode", CollectListActivity.Mode.Choose);
            // Request code 23 ties the result back to onActivityResult, which ignores any other
            // code.
            rongExtension.startActivityForPluginResult(intent, 23, this);
        } else {
            Toast.makeText(currentFragment.getActivity(), "请检查文件存储相关权限", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used to collapse the panel after sends and errors; it is set only in onClick.
     */
    private RongExtension rongExtension;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request 23 with a Collect under "collect" is handled; anything
        // else is dropped without feedback.
        if (resultCode == Activity.RESULT_OK && requestCode == 23) {
            if (data != null) {
                Serializable collectSer = data.getSerializableExtra("collect");
                if (collectSer instanceof Collect) {
                    Collect item = (Collect) collectSer;
                    int mediaType = item.media_type;
                    // Image, video and audio share one download path, which chooses the media type
                    // from item.media_type itself.
                    if (mediaType == 1) {// 图片
                        download(context, conversationType, targetId, item);
                    } else if (mediaType == 2) { // 视频
                        download(context, conversationType, targetId, item);
                    } else if (mediaType == 3) { //  音频
                        download(context, conversationType, targetId, item);
                    } else if (mediaType == 4 || mediaType == 5 || mediaType == 6) { // 位置 商品链接 普通网页
                        // These types are sent as plain text holding the item's content unchanged.
                        // Success and failure both collapse the panel.
                        TextMessage textMessage = TextMessage.obtain(item.content);
                        Message message = Message.obtain(targetId, conversationType, textMessage);

                        RongIM.getInstance().sendMessage(message, "", "", new IRongCallback.ISendMessageCallback() {
                            @Override
                            public void onAttached(Message message) {

                            }

                            @Override
                            public void onSuccess(Message message) {
                                rongExtension.collapseExtension();
                            }

                            @Override
                            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                rongExtension.collapseExtension();
                            }
                        });
                    } else if (mediaType == 7) { //  文件
                    } else if (mediaType == 8) { //  名片
                        // JSON格式，包含userId、name和portraitUri
                        String content = item.content;
                        try {
                            // The card fields come from the content JSON, while the sender's phone
                            // and avatar come from the signed-in user. A parse failure is only
                            // logged, and nothing is sent.
                            JSONObject jsonObject = new JSONObject(content);
                            String userId = jsonObject.optString("userId");
                            String portraitUri = jsonObject.optString("portraitUri");
                            String name = jsonObject.optString("name");
                            ContactMessage contactMessage = ContactMessage.obtain(userId, name, portraitUri, UserInfoManger.getUserInfo().mobilePhone, UserInfoManger.getUserInfo().avatar, "");
                            Message message = Message.obtain(targetId, conversationType, contactMessage);
                            // The second argument is the push content for this card message.
                            RongIM.getInstance().sendMessage(message, "[名片]", "", new IRongCallback.ISendMessageCallback() {
                                @Override
                                public void onAttached(Message message) {

                                }

                                @Override
                                public void onSuccess(Message message) {
                                    rongExtension.collapseExtension();
                                }

                                @Override
                                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                    rongExtension.collapseExtension();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 下载
     */
    private void download(Context context, Conversation.ConversationType type, String targetId, Collect item) {
        // Builds the local target path from the last URL segment inside the media download dir.
        // Example: a URL ending in /abc with media_type 1 and an empty typename gives abc.jpg, and
        // a typename of mp3 gives abc.mp3. A segment that already contains a dot keeps its name.
        String url = item.avatar;
        String mediaDownloadDir = FileUtils.getMediaDownloadDir(context);
        String[] split = url.split("/");
        String fileName = split[split.length - 1];
        RongIMClient.MediaType mediaType;
        String ext;
        if (item.media_type == 1) {
            mediaType = RongIMClient.MediaType.IMAGE;
            ext = "jpg";
        } else if (item.media_type == 2) {
            mediaType = RongIMClient.MediaType.VIDEO;
            ext = "mp4";
        } else if (item.media_type == 3) {
            mediaType = RongIMClient.MediaType.AUDIO;
            ext = "aac";
        } else {
            mediaType = RongIMClient.MediaType.FILE;
            ext = "";
            // 暂时不支持
        }

        // A non-empty typename overrides the default extension chosen above.
        if (!TextUtils.isEmpty(item.typename)) {
            ext = item.typename;
        }

        if (!fileName.contains(".")) {
            fileName = fileName + "." + ext;
        }
        // '=' characters are stripped after the extension is added. Example: a segment a=b becomes
        // a=b.jpg, then ab.jpg.
        fileName = fileName.replace("=", "");
        File fileTarget = new File(mediaDownloadDir, fileName);
        Log.e("collect", "fileTarget    " + fileTarget.getAbsolutePath());
        // A file already at the target path is sent directly with no dialog, which is why
        // sendMessage, success and error accept a null progressDialog.
        if (fileTarget.exists()) {
            Log.e("collect", "fileTarget    exists");
            sendMessage(null, item, fileTarget, targetId);
        } else {
            // The dialog cannot be dismissed by touching outside it. It closes on a send result or
            // a download error.
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在发送，请稍后...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

            download(type, targetId, item, url, mediaType, fileTarget, progressDialog);
        }

    }

    /**
     * Downloads url through the chat library and renames the downloaded file to fileTarget, so a
     * later pick of the same item finds it and skips the download.
     */
    private void download(final Conversation.ConversationType type, final String targetId, final Collect item, final String url, RongIMClient.MediaType mediaType, final File fileTarget, final ProgressDialog progressDialog) {

        RongIM.getInstance().downloadMedia(type, targetId, mediaType, url, new RongIMClient.DownloadMediaCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e("collect", "onSuccess    " + s);
                File file = new File(s);
                // Sending happens only after a successful rename, because the message is built
                // from fileTarget.
                boolean isOk = file.renameTo(fileTarget);
                if (isOk) {
                    Log.e("collect", "isOk   " + isOk + "     fileTarget  " + fileTarget.getAbsolutePath());
                    sendMessage(progressDialog, item, fileTarget, targetId);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e("collect", "errorCode   " + errorCode);
                // A download failure collapses the panel and closes the dialog without a toast.
                rongExtension.collapseExtension();
                progressDialog.dismiss();
            }

            @Override
            public void onProgress(int i) {
                Log.e("collect", "onProgress    " + i);
            }
        });
    }

    /**
     * Builds the message that matches media_type from the local file and sends it into the stored
     * conversation. An image uses the file for both URIs with the full-image flag set. Video
     * becomes a sight message and audio a high-quality voice message, each with a duration read
     * from content. Success collapses the panel, and errors toast the library's message; both
     * close the dialog if one was given.
     */
    private void sendMessage(final ProgressDialog progressDialog, Collect item, final File fileTarget, String targetId) {
        if (item.media_type == 1) { // 图片
            ImageMessage msg = ImageMessage.obtain(Uri.fromFile(fileTarget), Uri.fromFile(fileTarget), true);
            Message message = Message.obtain(targetId, conversationType, msg);
            RongIM.getInstance().sendMediaMessage(message, "", "",
                    new IRongCallback.ISendMediaMessageCallback() {

                        @Override
                        public void onProgress(Message message, int progress) {

                        }

                        @Override
                        public void onCanceled(Message message) {

                        }

                        @Override
                        public void onAttached(Message message) {

                        }

                        @Override
                        public void onSuccess(Message message) {
                            success(progressDialog);
                        }

                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                            error(progressDialog, errorCode.getMessage());
                        }
                    });
        } else if (item.media_type == 2) { // 小视频
            // Duration defaults to 3 and comes from the duration key of the content JSON. Empty
            // content, bad JSON or a missing key all keep 3.
            int duration = 3;
            String content = item.content;
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    duration = jsonObject.optInt("duration", 3);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            SightMessage msg = SightMessage.obtain(Uri.fromFile(fileTarget), duration);
            Message message = Message.obtain(targetId, conversationType, msg);
            RongIM.getInstance().sendMediaMessage(message, "[小视频]", "",
                    new IRongCallback.ISendMediaMessageCallback() {
                        @Override
                        public void onProgress(Message message, int progress) {
                        }

                        @Override
                        public void onCanceled(Message message) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        }

                        @Override
                        public void onAttached(Message message) {

                        }

                        @Override
                        public void onSuccess(Message message) {
                            success(progressDialog);
                        }

                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                            error(progressDialog, errorCode.getMessage());
                        }
                    });
        } else if (item.media_type == 3) { // 语音
            // Uses the same duration rule as video: 3 unless the content JSON holds a duration.
            int duration = 3;
            String content = item.content;
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    duration = jsonObject.optInt("duration", 3);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            HQVoiceMessage msg = HQVoiceMessage.obtain(Uri.fromFile(fileTarget), duration);
            Message message = Message.obtain(targetId, conversationType, msg);
            RongIM.getInstance().sendMessage(message, "", "",
                    new IRongCallback.ISendMediaMessageCallback() {
                        @Override
                        public void onProgress(Message message, int progress) {
                        }

                        @Override
                        public void onCanceled(Message message) {
                            if (progressDialog != null)
                                progressDialog.dismiss();
                        }

                        @Override
                        public void onAttached(Message message) {

                        }

                        @Override
                        public void onSuccess(Message message) {
                            success(progressDialog);
                        }

                        @Override
                        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                            error(progressDialog, errorCode.getMessage());
                        }
                    });
        }
    }

    /**
     * Shows the error text and closes the dialog when one exists; the panel is left open.
     */
    private void error(ProgressDialog progressDialog, String message) {
        ToastManager.getInstance().show(message);
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Collapses the panel and closes the dialog when one was shown; a null dialog means the file
     * was already stored locally.
     */
    private void success(ProgressDialog progressDialog) {
        rongExtension.collapseExtension();
        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
