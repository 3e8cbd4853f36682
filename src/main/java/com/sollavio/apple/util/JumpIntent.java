/*
 * Static helpers that turn strings into Android intents: opening a URL in a viewer, the dialer or
 * an SMS composer, choosing how to place a call, and sending the user back to login. For calls,
 * openWithCall checks connectivity and reads the saved dial mode from CacheUtil. It then routes to
 * autoCall (code 1) or callBackCall (code -1). Both store a CallBean on PhoneApplication before
 * invoking the caller's CallBack. A one-time mobile-data notice comes before direct dialing off
 * Wi-Fi. Server replies with code 201 log the user out and restart LoginActivity in a fresh task.
 */
package com.sollavio.apple.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.sollavio.apple.PhoneApplication;
import com.sollavio.apple.call.CallBean;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.mine.activity.LoginActivity;
import com.sollavio.apple.view.BannerBean;
import com.sollavio.apple.view.CallWayChooseDialog;
import com.sollavio.base.ui.widget.BaseDialog;
import com.sollavio.base.ui.widget.NoticeDialog;
import com.sollavio.base.utils.CacheUtil;
import com.sollavio.base.utils.NetworkUtil;
import com.sollavio.base.utils.ToastManager;

public class JumpIntent {
    /**
     * Receives the dial mode as code, 1 from autoCall and -1 from callBackCall, together with the
     * CallBean just stored on the application.
     */
    public interface CallBack {
        void call(int code, CallBean callBean);
    }

    public static void openWithBrowse(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = null;
        try {
            uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
            // application. Any failure, including no app able to view the URI, is caught and only
            // printed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openWithPhoneCall(Context context, String phoneUrl) {
        if (TextUtils.isEmpty(phoneUrl)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // The number is appended as given to tel:, and ACTION_DIAL only fills in the dialer;
            // the user still has to press call.
            Uri data = Uri.parse("tel:" + phoneUrl);
            intent.setData(data);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other openers, this has no empty check and no NEW_TASK flag. Starting it from a
     * non-Activity context throws, and the exception is only printed. An empty number still opens
     * an smsto: URI with no recipient.
     */
    public static void openWithPhoneSms(Context context, String phoneUrl, String text) {
        try {
            Uri uri = Uri.parse("smsto:" + phoneUrl);
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            intent.putExtra("sms_body", text);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openWithCall(Context context, String name, String phoneUrl, CallBack callBack) {
        // With no network at all, nothing is dialed and the callback never runs; a toast asks the
        // user to check the connection.
        boolean isConnectedNetwork = NetworkUtil.isNetworkConnected(context);
        if (!isConnectedNetwork) {
            ToastManager.getInstance().show("当前网络状态不可用，请检查网络连接");
            return;
        }
        CacheUtil cacheUtil = CacheUtil.getInstance();
        // The saved dial mode defaults to the callback mode when nothing is stored. The direct
        // mode is checked first, and any stored value other than these two falls through to the
        // chooser dialog.
        String choosedType = cacheUtil.getString("Cache_Key_CALL_WAY", "回拨拨号");
        if (TextUtils.equals("直拨拨号", choosedType)) {
            // On Wi-Fi, direct dialing goes straight ahead. Off Wi-Fi, the mobile-data notice is
            // shown unless the user has already confirmed it once.
            boolean isConnectedWifi = NetworkUtil.isWifiConnected(context);
            if (isConnectedWifi) {
                autoCall(context, name, phoneUrl, callBack);
                return;
            }
            boolean show = cacheUtil.getBoolean("Cache_Key_GPRS_NOTICE", true);
            if (!show) {
                autoCall(context, name, phoneUrl, callBack);
                return;
            }
            NoticeDialog noticeDialog = new NoticeDialog(context);
            noticeDialog.setTitle("流量使用提醒").setMessage("您现在使用的是运营商网络，继续使用可能会被运营商收取运营商流量费用").
                    setEnterClickListener(new NoticeDialog.ClickListener() {
                        @Override
                        public void click(BaseDialog dialog) {
                            // Storing false is what makes the notice one-time: later calls read
                            // the flag at the check above and skip the dialog.
                            cacheUtil.put("Cache_Key_GPRS_NOTICE", false);
                            dialog.dismiss();
                            autoCall(context, name, phoneUrl, callBack);
                        }
                    }).show();
            return;
        }
        if (TextUtils.equals("回拨拨号", choosedType)) {
            callBackCall(context, name, phoneUrl, callBack);
            return;
        }

        // Reached only when the stored mode is neither direct nor callback. Index 0 follows the
        // direct path with the same Wi-Fi and notice checks, index 1 takes the callback path, and
        // other indexes do nothing.
        CallWayChooseDialog callWayChooseDialog = new CallWayChooseDialog(context);
        callWayChooseDialog.setListener(new CallWayChooseDialog.ClickListener() {
            @Override
            public void click(BaseDialog dialog, int index) {
                if (index == 0) {
                    boolean isConnectedWifi = NetworkUtil.isWifiConnected(context);
                    if (isConnectedWifi) {
                        dialog.dismiss();
                        autoCall(context, name, phoneUrl, callBack);
                        return;
                    }
                    boolean show = cacheUtil.getBoolean("Cache_Key_GPRS_NOTICE", true);
                    if (!show) {
                        dialog.dismiss();
                        autoCall(context, name, phoneUrl, callBack);
                        return;
                    }
                    NoticeDialog noticeDialog = new NoticeDialog(context);
                    noticeDialog.setTitle("流量使用提醒").setMessage("您现在使用的是运营商网络，继续使用可能会被运营商收取运营商流量费用").
                            setEnterClickListener(new NoticeDialog.ClickListener() {
                                @Override
                                public void click(BaseDialog dialog2) {
                                    cacheUtil.put("Cache_Key_GPRS_NOTICE", false);
                                    // Both the chooser and the notice are dismissed before
                                    // dialing, so neither stays on screen.
                                    dialog.dismiss();
                                    dialog2.dismiss();
                                    autoCall(context, name, phoneUrl, callBack);
                                }
                            }).show();
                } else if (index == 1) {
                    dialog.dismiss();
                    callBackCall(context, name, phoneUrl, callBack);
                }
            }
        });
        callWayChooseDialog.show();
    }

    /**
     * Replaces the application-wide current CallBean, so each call attempt overwrites the previous
     * one before the callback sees it.
     */
    public static CallBean setCallBean(String name, String number) {
        CallBean bean = new CallBean(name, number);
        PhoneApplication.getInstance().setCallBean(bean);
        return bean;
    }

    public static void autoCall(Context context, String name, String number, CallBack callBack) {
        CallBean bean = setCallBean(name, number);
        if (null != callBack) {
            callBack.call(1, bean);
        }
    }

    public static void callBackCall(Context context, String name, String number, CallBack callBack) {
        CallBean bean = setCallBean(name, number);
        if (null != callBack) {
            callBack.call(-1, bean);
        }
    }

    /**
     * Unlike openWithBrowse, this has no try block, so a URI no app can handle throws to the
     * caller. It starts from the application context, which is why NEW_TASK is added.
     */
    public static void executeData(Context context, BannerBean item) {
        if (null == item) {
            return;
        }
        String url = item.getJumpUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * The toast appears whenever showErrorToast is set, even on success. Only failures go on to
     * the code check, where 201 forces a re-login and every other code is ignored.
     */
    public static void doPostServiceReturnMsg(Context context, boolean isOK, String msg, int code, boolean showErrorToast) {
        if (showErrorToast) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }

        if (isOK) {
            return;
        }
        switch (code) {
            case 201:
                gotoReLogin(context);
                break;
        }
    }

    public static void gotoReLogin(Context context) {
        UserInfoManger.logout();

        Intent intent = new Intent(context, LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK does not exist below Honeycomb, so only CLEAR_TOP is used
        // there. Otherwise NEW_TASK with CLEAR_TASK empties the task, so back cannot return to the
        // logged-out user's screens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        context.startActivity(intent);
    }
}
