/*
 * Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare), which no registry serves.
 * Nothing is sent anywhere. show() collects the share fields and looks for a share client on the
 * device (WeChat, QQ, Weibo); it reports onComplete for the first one found, with the fields as
 * the result, and onError with no platform when none is installed. Callbacks arrive on the main
 * thread.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OnekeyShare {

    private static final int ACTION_SHARE = 9;
    private static final String[][] CLIENTS = {
            {"Wechat", "com.tencent.mm"},
            {"QQ", "com.tencent.mobileqq"},
            {"SinaWeibo", "com.sina.weibo"},
    };

    private final HashMap<String, Object> params = new HashMap<>();
    private PlatformActionListener callback;

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /**
     * Only records a flag that shows up in the result, and no authorization takes place.
     */
    public void disableSSOWhenAuthorize() {
        params.put("disableSSO", true);
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    public void setImagePath(String imagePath) {
        params.put("imagePath", imagePath);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setSite(String site) {
        params.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        params.put("siteUrl", siteUrl);
    }

    public void show(Context context) {
        Platform found = null;
        PackageManager pm = context.getPackageManager();
        for (String[] client : CLIENTS) {
            try {
                pm.getPackageInfo(client[1], 0);
                found = new Platform(client[0]);
                break;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed: try the next one
            }
        }
        final Platform platform = found;
        final PlatformActionListener listener = callback;
        final HashMap<String, Object> result = new HashMap<>(params);
        // With no callback set, show does nothing, whereas the library still opens its share
        // panel.
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (platform != null) {
                    listener.onComplete(platform, ACTION_SHARE, result);
                } else {
                    listener.onError(null, ACTION_SHARE, new IllegalStateException("no share client installed"));
                }
            }
        });
    }
}
