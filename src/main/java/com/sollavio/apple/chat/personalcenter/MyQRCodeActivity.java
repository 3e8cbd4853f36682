/*
 * Shows the signed-in user's QR card, with a QR code, nickname, myid and avatar, and saves the QR
 * bitmap to the device's pictures when asked. init builds the code once from the user's
 * mobilePhone and keeps the bitmap in mQRCodeBitmap, which saveQRCodeToLocal writes out later. The
 * save text reaches onViewClicked through the listener set in MyQRCodeActivity_ViewBinding. Once
 * FileUtils reports the saved path, the file is announced to the media scanner on the UI thread
 * and the path is shown in a toast.
 */
package com.sollavio.apple.chat.personalcenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.base.TitleBaseActivity;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.home.bean.UserBean;
import com.sollavio.apple.util.FileUtils;
import com.sollavio.apple.util.QRCodeUtil;
import com.sollavio.apple.util.callback.YCDataCallback;
import com.sollavio.apple.util.callback.YCResponse;
import com.sollavio.base.encrypt.DESUtils;
import com.sollavio.base.utils.ImageLoader;
import com.bumptech.glide.request.RequestOptions;

public class MyQRCodeActivity extends TitleBaseActivity {


    /**
     * 头像
     */
    ImageView profileIvCardInfoPortrait;
    TextView profileTvQrInfoMain;
    TextView profileTvQrInfoSub;
    RelativeLayout profileRlQrCardInfoContainer;
    /**
     * 二维码
     */
    ImageView profileIvQrCode;
    TextView profileTvQrCardInfoDescribe;
    LinearLayout profileLlQrCardContainer;
    /**
     * 保存至手机
     */
    TextView profileTvQrSavePhone;

    /**
     * Set only in init, and only when mobilePhone is non-empty; it is both the bitmap shown in
     * profileIvQrCode and the one that is saved.
     */
    private Bitmap mQRCodeBitmap;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_show_qrcode;
    }

    @Override
    protected void init() {
        ButterKnife.bind(this);
        setTitleText("我的二维码");

        UserBean mUserInfo = UserInfoManger.getUserInfo();
        // With an empty phone number no code is generated and profileIvQrCode keeps whatever the
        // layout gives it.
        if (!TextUtils.isEmpty(mUserInfo.mobilePhone)) {
            //二维码
            int size = getResources().getDimensionPixelSize(R.dimen.common_200);
            // The fixed uri with the phone appended is passed through DESUtils.encrypt and then
            // trimmed; the size is the common_200 dimension converted to pixels for the current
            // screen.
            mQRCodeBitmap = QRCodeUtil.createQRCode(DESUtils.encrypt("yc://user/info?u=" + mUserInfo.mobilePhone).trim(), size);
            profileIvQrCode.setImageBitmap(mQRCodeBitmap);
        }
        profileTvQrInfoMain.setText(mUserInfo.nickName);
        profileTvQrInfoSub.setText(mUserInfo.myid);
        //头像
        String avatar = mUserInfo.avatar;
        // With no avatar URL the portrait keeps its layout image; otherwise icon_default_chat_head
        // is shown while the avatar loads and also if the load fails.
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.getInstance().load(this, avatar, profileIvCardInfoPortrait,
                    new RequestOptions().placeholder(R.drawable.icon_default_chat_head)
                            .error(R.drawable.icon_default_chat_head));
        }
    }

    public void onViewClicked(View view) {
        int id = view.getId();
        // Only the save text is handled; clicks from any other view id do nothing.
        if (id == R.id.profile_tv_qr_save_phone) {
            saveQRCodeToLocal();
        }
    }

    /**
     * 保存二维码图像至本地
     */
    private void saveQRCodeToLocal() {
        FileUtils.saveBitmapToPictures(mQRCodeBitmap, new YCDataCallback<String>() {
            @Override
            public void onResponse(final YCResponse<String> response) {
                // Posting to the UI thread lets the broadcast and showToast run no matter which
                // thread FileUtils calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // response.getResult() is used as an absolute file path, and the file is
                        // announced twice: once through the scan broadcast and once through
                        // MediaScannerConnection.scanFile.
                        Uri localUri = Uri.parse("file://" + response.getResult());
                        Intent localIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        localIntent.setData(localUri);
                        sendBroadcast(localIntent);
                        MediaScannerConnection.scanFile(getApplicationContext(),
                                new String[]{response.getResult()}, null, null);

                        // The toast text is the profile_save_picture_at string, a colon, and then
                        // the saved path.
                        String msg = getString(R.string.profile_save_picture_at) + ":" + response.getResult();
                        showToast(msg);
                    }
                });
            }
        });


    }
}
