/*
 * Shows the signed-in user's profile (nickname, phone, avatar) and lets the user change the
 * nickname or the avatar. The avatar path runs from a camera or gallery choice, after a permission
 * check, through onActivityResult to dealFile, which compresses the picture with Luban, and then
 * to updateUserInfo, which posts a multipart form with OkHttp. A nickname change skips compression
 * and calls updateUserInfo with no file. A successful response writes the new values into the
 * shared UserInfoManger object, saves it, refreshes mUserData from it and posts
 * RefreshUserInfoEvent so other screens can reload.
 */
package com.sollavio.apple.mine.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollavio.apple.R;
import com.sollavio.apple.context.AppConfig;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.event.RefreshUserInfoEvent;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.retrofit.BasicResponse;
import com.sollavio.apple.view.ItemChooseDialog;
import com.sollavio.apple.view.SelectableRoundedImageView;
import com.sollavio.base.ui.activity.BaseWithTitleActivity;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.utils.ImageLoader;
import com.sollavio.base.utils.JsonUtil;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;

import io.rong.imkit.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class UserInfoActivity extends BaseWithTitleActivity implements View.OnClickListener {
    private SelectableRoundedImageView mImageView;
    private TextView mName;
    private RelativeLayout mNickNameBtn;
    private RelativeLayout mUserPicBtn;
    /**
     * Camera output file, created just before the camera is launched and read back in
     * onActivityResult.
     */
    private File tempImageFile;
    /**
     * The picked gallery file, remembered so the upload callbacks can recognise it and leave the
     * user's own picture on disk.
     */
    private File mGalleryFile;
    /**
     * Cached user record that supplies the nickname, phone and token for every upload; it is
     * replaced by the manager's copy after each successful update.
     */
    private UserBean mUserData;

    /**
     * Request codes only serve to tell camera results from gallery results in onActivityResult.
     */
    private int request_code_ImageTake = 998;
    private int request_code_ImageChoose = 997;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        // Must be loaded before initView, which reads it to fill the screen; a null value leaves
        // the default layout contents.
        mUserData = UserInfoManger.getUserInfo();
        initView();
    }

    @Override
    public void initView() {
        setTitle("个人信息");
        TextView mPhone = findViewById(R.id.tv_my_phone);
        mImageView = findViewById(R.id.img_my_portrait);
        mNickNameBtn = findViewById(R.id.rl_my_username);
        mUserPicBtn = findViewById(R.id.rl_my_portrait);

        mNickNameBtn.setOnClickListener(this);
        mUserPicBtn.setOnClickListener(this);

        mName = findViewById(R.id.tv_my_username);

        if (mUserData != null) {
            // An empty nickname shows a fixed placeholder name instead of blank text.
            mName.setText(TextUtils.isEmpty(mUserData.nickName) ? "云帆用户" : mUserData.nickName);
            mPhone.setText(TextUtils.isEmpty(mUserData.mobilePhone) ? "" : mUserData.mobilePhone);

            if (TextUtils.isEmpty(mUserData.avatar)) {
                mImageView.setImageResource(R.drawable.account_head_icon);
            } else {
                // The default head icon covers both the loading time and a failed download.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.account_head_icon)
                        .error(R.drawable.account_head_icon);
                ImageLoader.getInstance().load(this, mUserData.avatar, mImageView, options);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item, including the home arrow, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_my_portrait:
                ItemChooseDialog dialog = new ItemChooseDialog(context, "拍照", "从相册选择", new ItemChooseDialog.ClickListener() {
                    @Override
                    public void click(BaseDialog dialog, int index) {
                        dialog.dismiss();
                        // Index 0 is the first label (camera), which needs storage and camera
                        // permission groups; index 1 (gallery) needs storage only.
                        if (index == 0) {
                            PermissionUtils.permission("STORAGE", "CAMERA").callback(new PermissionUtils.SingleCallback() {
                                @Override
                                public void callback(boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied) {
                                    if (isAllGranted) {
                                        // The file is stored in the field because the camera
                                        // result arrives later in onActivityResult, which has no
                                        // other way to find it.
                                        tempImageFile = MediaUtils.getTempImageFile(context);
                                        MediaUtils.takeImage(UserInfoActivity.this, tempImageFile, request_code_ImageTake);
                                    } else {
                                        SpannableStringBuilder ssb = SpanUtils.with(null).append("云帆")
                                                .setForegroundColor(Color.parseColor("#5194EB"))
                                                .append("需要打开文件存储、照相机等权限\r\n是否前往设置打开?")
                                                .setForegroundColor(Color.parseColor("#333333"))
                                                .create();
                                        // On denial the user gets a dialog offering to open
                                        // settings instead of the picker.
                                        showPermissionDialog(99, ssb);
                                    }
                                }
                            }).request();

                        } else if (index == 1) {
                            PermissionUtils.permission("STORAGE").callback(new PermissionUtils.SingleCallback() {
                                @Override
                                public void callback(boolean isAllGranted, List<String> granted, List<String> deniedForever, List<String> denied) {
                                    if (isAllGranted) {
                                        MediaUtils.chooseImage(UserInfoActivity.this, request_code_ImageChoose);
                                    } else {
                                        SpannableStringBuilder ssb = SpanUtils.with(null).append("云帆")
                                                .setForegroundColor(Color.parseColor("#5194EB"))
                                                .append("需要打开文件存储权限\r\n是否前往设置打开?")
                                                .setForegroundColor(Color.parseColor("#333333"))
                                                .create();
                                        showPermissionDialog(99, ssb);
                                    }
                                }
                            }).request();

                        }

                    }
                });
                dialog.show();
                break;
            case R.id.rl_my_username:
                showEditDialog();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers return a result other than RESULT_OK and are ignored silently.
        if (resultCode == RESULT_OK) {
            if (requestCode == request_code_ImageTake) {
                // A null file means the camera was never launched from this instance, so there is
                // nothing to upload.
                if (tempImageFile != null) {
                    dealFile(tempImageFile);
                } else {
                    showToast("获取图片失败");
                }
            } else if (requestCode == request_code_ImageChoose) {
                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    // Converts the content Uri to a file path, because Luban and the multipart
                    // body both work on File objects.
                    String filePath = MediaUtils.getRealFilePath(context, uri);
                    mGalleryFile = new File(filePath);
                    dealFile(mGalleryFile);
                } else {
                    showToast("获取图片失败");
                }
            }
        }
    }

    /**
     * The parameter shadows the field of the same name, so gallery files also flow through here.
     */
    private void dealFile(final File tempImageFile) {
        startLoading();
        // Luban leaves files under 1024 KB uncompressed, and the filter also skips empty paths and
        // GIFs, whose animation compression would lose.
        Luban.with(context).ignoreBy(1024).filter(new CompressionPredicate() {
            @Override
            public boolean apply(String s) {
                return !(TextUtils.isEmpty(s) || s.toLowerCase().endsWith(".gif"));
            }
        }).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                if (file != null) {
                    // The compressed copy is uploaded together with the unchanged nickname, so
                    // only the avatar changes.
                    updateUserInfo(mUserData.nickName, file);
                } else {
                    // A null result is treated like a compression error.
                    onError(null);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (e != null) {
                    showLog(e.getStackTrace());
                } else {
                    showLog("luban  onError");
                }
                // On any compression failure the original, uncompressed file is uploaded instead,
                // so the change is not lost.
                updateUserInfo(mUserData.nickName, tempImageFile);
            }
        }).load(tempImageFile).launch();
    }

    private void showEditDialog() {
        final EditText et = new EditText(this);
        et.setText(mUserData.nickName);
        // Input is capped at 20 characters while typing; the check below only covers content.
        setMaxLength(et, 20);
        et.setHint("昵称不能超过20位");
        new AlertDialog.Builder(this).setTitle("搜索").setTitle("请输入昵称")
                .setIcon(android.R.drawable.ic_dialog_info).setView(et)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String etString = et.getText().toString();
                        // Checked before the pattern so an empty field gets its own message.
                        if (etString.equals("")) {
                            showToast("昵称不能为空！");
                        } else if (isInvalidNickName(etString)) {
                            showToast("昵称只能包含中文、数字、字母和下划线！");
                        } else {
                            // A null file tells updateUserInfo to send the nickname only and keep
                            // the avatar.
                            updateUserInfo(et.getText().toString().trim(), null);
                        }
                    }

                }).setNegativeButton("取消", null).show();
    }

    private void setMaxLength(EditText editText, int maxLgt) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String inputStr = s.toString();
                int len = inputStr.length();
                // Length counts UTF-16 chars. Pasting 25 characters keeps the first 20 and moves
                // the cursor to the end. setText fires this watcher again, but the length then
                // equals the limit, so it does not loop.
                if (len > maxLgt) {
                    editText.setText(inputStr.substring(0, maxLgt));
                    editText.requestFocus();
                    editText.setSelection(editText.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    // 返回 true 表示昵称含有不允许的字符
    private boolean isInvalidNickName(String name) {
        // Allows ASCII letters, digits, underscore and the basic CJK ideograph block; "abc_中文1"
        // matches. The + quantifier also rejects an empty string.
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9_\\u4e00-\\u9fa5]+$");
        Matcher matcher = pattern.matcher(name);
        return !matcher.matches();
    }

    private void updateUserInfo(String nick, final File headImg) {
        OkHttpClient okHttpClient = new OkHttpClient();
        // The phone number and token come from the cached record and identify the account on the
        // server.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("nickName", nick)
                .addFormDataPart("mobilePhone", mUserData.mobilePhone)
                .addFormDataPart("token", mUserData.token);
        // The file part is added only for an existing file, so a nickname-only call sends plain
        // form fields.
        if (headImg != null && headImg.exists()) {
            builder.addFormDataPart("file", headImg.getName(),
                    RequestBody.create(MediaType.parse("image/jpg"), headImg));
        }
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(AppConfig.serverUrl("https://api.example/appservice/user/update"))
                .post(requestBody)
                .build();
        Call call = okHttpClient.newCall(request);
        // OkHttp calls back on a worker thread, so every view and toast update is posted with
        // runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        showToast("更新失败");
                        // The uploaded file is deleted on failure as well as on success, so each
                        // upload consumes its file unless it is the user's own gallery picture.
                        if (headImg != null && headImg.exists() && !headImg.equals(mGalleryFile)) {
                            headImg.delete();
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String body;
                try {
                    // The body is read on the worker thread; a read error is routed to onFailure
                    // so the user still sees the failure toast.
                    body = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopLoading();
                        try {
                            // Parse errors, and a null data object on a success flag, fall into
                            // the catch below and leave the screen unchanged.
                            BasicResponse<UserBean> userInfoResponse = JsonUtil.fromJson(body, new TypeToken<BasicResponse<UserBean>>() {
                            }.getType());
                            if (userInfoResponse.isFlag()) {
                                UserBean user = userInfoResponse.getData();
                                // Writes into the shared manager object itself, so other screens
                                // holding it see the new nickname before the save.
                                UserInfoManger.getUserInfo().nickName = user.nickName;
                                mName.setText(user.nickName);
                                // The avatar is replaced only when this update sent a picture,
                                // because a nickname-only reply has no new avatar to show.
                                if (headImg != null) {
                                    // Clearing cancels any pending Glide load into the view so an
                                    // older request cannot overwrite the new avatar.
                                    Glide.with(UserInfoActivity.this).clear(mImageView);
                                    UserInfoManger.getUserInfo().avatar = user.avatar;
                                    ImageLoader.getInstance().load(UserInfoActivity.this,user.avatar,mImageView);
                                }
                                // Saves the changed manager object, then reloads mUserData from it
                                // so later uploads use the new nickname.
                                UserInfoManger.save();
                                mUserData = UserInfoManger.getUserInfo();
                                showToast("更新成功");
                                // Other screens listening for this event reload their user
                                // display.
                                EventBus.getDefault().post(new RefreshUserInfoEvent());
                            } else {
                                showToast(userInfoResponse.getStatusmsg());
                            }
                            // Compressed copies and camera files are deleted once the server has
                            // answered, whether or not it accepted the change.
                            if (headImg != null && headImg.exists() && !headImg.equals(mGalleryFile)) {
                                headImg.delete();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
