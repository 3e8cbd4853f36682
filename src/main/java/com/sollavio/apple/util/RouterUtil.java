/*
 * Opens other installed apps from this one, falling back to a browser or download page when they
 * are missing. Mall pages go through navigate, which builds a deep-link URI from the scheme, host
 * and path constants plus query parameters. It limits the VIEW intent to the mall package and, if
 * startActivity throws, shows an install prompt and opens a backup URL. The chat app is reached
 * the same way with a timestamp parameter. The two shop apps go through launchApp, which checks
 * installation first and otherwise opens their download page.
 */
package com.sollavio.apple.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.sollavio.base.utils.AndroidUtil;
import com.blankj.utilcode.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class RouterUtil {
    private RouterUtil() {

    }

    public static final String schemeGDMall = "guodunmall";
    public static final String appIdGDMall = "com.gd.mall";
    public static final String hostGDMall = "mall.shop.example";
    public static final String pathGDMall = "/main";
    public static final String urlGDMallDownload = "http://www.shop.example/mallapp.html";

    /**
     * gotoShieldPay and gotoGDMall open the same deep link and differ only in tabIndex, 2 here and
     * 0 there. Both fall back to the mall download page.
     */
    public static void gotoShieldPay(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("tabIndex", "2");
        navigate(context, params, urlGDMallDownload);
    }

    public static void gotoGDMall(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("tabIndex", "0");
        navigate(context, params, urlGDMallDownload);
    }

    /**
     * goodsType is "spellGoods" when isSpell is true and "normalGoods" otherwise. backup_url is
     * opened in a browser if the mall app cannot take the link.
     */
    public static void gotoGoodsDetailActivity(Context context, String goodsId, boolean isSpell, String backup_url) {
        Map<String, String> params = new HashMap<>();
        params.put("goodsId", goodsId);
        params.put("goodsType", isSpell ? "spellGoods" : "normalGoods");
        navigate(context, params, backup_url);
    }

    public static void gotoStoreActivity(Context context, String storeId, String backup_url) {
        Map<String, String> params = new HashMap<>();
        params.put("storeId", storeId);
        navigate(context, params, backup_url);
    }

    /**
     * The parameters come from a HashMap, so their order in the query string is not fixed. For
     * example, gotoStoreActivity with storeId 7 yields path /main and query storeId=7 on the mall
     * scheme and host.
     */
    private static void navigate(Context context, Map<String, String> params, String backup_url) {
        Uri.Builder builder = new Uri.Builder()
                .scheme(schemeGDMall)
                .authority(hostGDMall)
                .path(pathGDMall);
        if (params != null) {
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        Uri uri = builder.build();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // setPackage stops the link from resolving to any other app. A missing mall app
            // therefore makes startActivity throw, and the catch turns that into the install
            // prompt and browser fallback.
            intent.setPackage(appIdGDMall);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShort("请先下载安装云商城");
            gotoBrowser(context, backup_url);
        }
    }


    public static final String schemeGDRY = "chat";
    public static final String appIdGDRY = "com.yc.chat";
    public static final String hostGDRY = "com.yc.chat";
    public static final String urlGDRYDownload = "https://chat.example/#/index";

    public static void gotoGDRY(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(appIdGDRY);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            long time = System.currentTimeMillis();
            // The current time in milliseconds is sent as the time query parameter, and the URI
            // has no path.
            Uri uri = new Uri.Builder()
                    .scheme(schemeGDRY)
                    .authority(hostGDRY)
                    .appendQueryParameter("time", String.valueOf(time))
                    .build();
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            ToastUtils.showShort("请先下载安装畅聊通");
            gotoBrowser(context, urlGDRYDownload);
        }
    }

    public static final String appIdTeaMall = "com.leaf.teamall";

    public static void gotoTeaMall(Context context) {
        launchApp(context, appIdTeaMall, "http://www.teahouse.example/","请先下载安装松林小店");
    }

    public static void gotoBegoniaMall(Context context) {
        launchApp(context, "com.yc.begonia", "http://www.herbstore.example/","请先下载安装百草园");
    }

    /**
     * Failures, including no app able to view the URI, are caught and only printed.
     */
    public static void gotoBrowser(Context context, String url) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike navigate, this asks AndroidUtil whether the package is installed before starting
     * anything. An installed app is launched through its launcher intent, with failures swallowed.
     * Otherwise the prompt is shown and download_url opens with no try block and no NEW_TASK flag,
     * so a failure there reaches the caller.
     */
    public static void launchApp(Context context, String appId, String download_url,String promptDownloadApp) {
        PackageManager packageManager = context.getPackageManager();
        boolean installAppStatus = AndroidUtil.isAppInstalled(context, appId);
        if (installAppStatus) {
            Intent intent = packageManager.getLaunchIntentForPackage(appId);
            try {
                context.startActivity(intent);
            } catch (Exception e) {
            }
        } else {
            ToastUtils.showShort(promptDownloadApp);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(download_url);
            intent.setData(uri);
            context.startActivity(intent);
        }
    }
}
