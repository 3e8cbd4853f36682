/*
 * Opens the ShareSDK one-key share panel for a link, filling title, text and links from the
 * arguments and using fixed default title and text when those are null or empty. With no image URL
 * it uses a local logo JPEG, and first writes it from the app icon through saveIconToGallery if
 * the file does not exist yet. A share error shows a toast, while completion and cancel are
 * ignored.
 */
package com.sollavio.apple.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.sollavio.apple.R;
import com.sollavio.base.utils.ToastManager;
import com.mob.MobSDK;

import io.rong.imkit.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class ShareUtils {

    /**
     * shareUrl fills the title link, URL, site and site URL alike and is passed on unchecked.
     */
    public static void shareTo(String title, String text, String imageUrl, String shareUrl) {
        OnekeyShare oks = new OnekeyShare();
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                // The platform may be null here, so its name is logged only when present; the
                // error toast shows either way.
                if (platform != null) {
                    Log.e("Share","shareTo  "+platform.getName());
                }
                ToastManager.getInstance().show("分享出错，暂时不能分享");
            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });

        oks.disableSSOWhenAuthorize();
        oks.setTitle(TextUtils.isEmpty(title) ? "盾生活" : title);
        oks.setTitleUrl(shareUrl);
        oks.setText(TextUtils.isEmpty(text) ? "来自过盾生活的分享" : text);

        if (!TextUtils.isEmpty(imageUrl)) {
            oks.setImageUrl(imageUrl);
        } else {
            String name = "GDHL_Logo.jpeg";
            // Uses the same folder and file name that saveIconToGallery passes to
            // MediaUtils.getNewFile.
            File file = MediaUtils.getFile(MobSDK.getContext(), "GDHL/Res", name);
            if(file.exists()) {
                oks.setImagePath(file.getAbsolutePath());
            } else {
                // If writing the logo fails, the share is abandoned with the error toast and the
                // panel is never opened.
                if(!saveIconToGallery(R.drawable.app_icon, MobSDK.getContext())) {
                    ToastManager.getInstance().show("分享出错，暂时不能分享");
                    return;
                }
                // The path comes from the file object looked up before the save.
                oks.setImagePath(file.getAbsolutePath());
            }
        }

        oks.setUrl(shareUrl);
        oks.setSite(shareUrl);
        oks.setSiteUrl(shareUrl);
        // 启动分享GUI
        oks.show(MobSDK.getContext());
    }

    private static boolean saveIconToGallery(int imgRes, Context context) {
        // A null decode result makes compress throw inside the try, which is caught and turned
        // into false.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), imgRes);
        String name = "GDHL_Logo.jpeg";
        File file = MediaUtils.getNewFile(MobSDK.getContext(), "GDHL/Res", name);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The return value of compress is ignored, so only a thrown exception yields false.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            Log.i("GD", file.getAbsolutePath());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
