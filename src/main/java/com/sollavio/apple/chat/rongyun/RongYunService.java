/*
 * Logs the current user into the RongIM server. A token is fetched from the app server when
 * needed, and the one that connects is cached. connect starts the chat foreground service, then
 * picks an action from the current connection status: a toast, a connect with the cached token, or
 * a new token fetch first. connectIM then connects. On success it saves the token in
 * UserInfoManger's user info, sets the RongIM current user and refreshes the friend list. All
 * methods read the logged-in user from UserInfoManger.getUserInfo(), so a user must be logged in
 * before calling.
 */
package com.sollavio.apple.chat.rongyun;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.sollavio.apple.chat.friend.FriendDataManager;
import com.sollavio.apple.context.UserInfoManger;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.apple.util.callback.YCDataCallback;
import com.sollavio.apple.util.callback.YCResponse;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class RongYunService {

    /**
     * 获取融云IMToken
     */
    public static void getIMToken(final Context context, final YCDataCallback<String> callback) {
        // The request is authenticated with the logged-in user's phone number and session token.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("mobilePhone", UserInfoManger.getUserInfo().mobilePhone);
        params.put("token", UserInfoManger.getUserInfo().token);
        Api.chatToken(params, new EntityOb<Map<String, String>>(context) {
            @Override
            public void onDataDeal(boolean success, int code, Map<String, String> data, String err) {
                // The token stays empty if the request fails or the response lacks "rongyunToken".
                // The callback is called in every case, carrying the server's success flag for the
                // caller to check.
                String imToken = "";
                if (success && data != null && data.containsKey("rongyunToken")) {
                    imToken = data.get("rongyunToken");
                }
                callback.onResponse(new YCResponse<>(success, code, imToken, err));
            }
        });
    }

    /**
     * 连接融云IMServer
     */
    public static void connect(final Context context) {
        final String imToken = UserInfoManger.getUserInfo().imToken;
        // 前台服务（通知"国盾云微聊正在运行中"），让已登录用户的聊天在后台保持运行
        android.support.v4.content.ContextCompat.startForegroundService(context,
                new android.content.Intent(context, com.sollavio.apple.chat.service.ChatForegroundService.class));
        // Tokens fetched here connect with refreshToken false, so a rejected fresh token stops
        // there instead of fetching again.
        YCDataCallback<String> callback = new YCDataCallback<String>() {
            @Override
            public void onResponse(YCResponse<String> response) {
                if (response.isSuccess()) {
                    connectIM(context,response.getResult(), false);
                }
            }
        };
        // Statuses other than the four checked below (for example already connected or connecting)
        // do nothing, so no second connection starts.
        RongIMClient.ConnectionStatusListener.ConnectionStatus currentConnectionStatus = RongIM.getInstance().getCurrentConnectionStatus();
        if (currentConnectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
            showToast("聊天网络不可用", context);
        } else if (currentConnectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
            // The cached token is tried first, with refreshToken true, so if the server rejects it
            // one new token is fetched and tried.
            if (TextUtils.isEmpty(imToken)) {
                // 获取imToken
                getIMToken(context,callback);
            } else {
                // 直接去连接
                connectIM(context,UserInfoManger.getUserInfo().imToken, true);
            }
        } else if (currentConnectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
            // After being kicked off by another client, a new token is always fetched, not the
            // cached one.
            getIMToken(context,callback);
        } else if (currentConnectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT) {
            // 获取imToken
            getIMToken(context,callback);
        }
    }

    /**
     * 登录融云IMservice
     */
    private static void connectIM(final Context context, final String imToken, final boolean refreshToken) {
        RongIM.connect(imToken, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                // Example: a stale cached token calls onTokenIncorrect with true, a new token is
                // fetched, and connectIM runs with false. If that token is also rejected, nothing
                // further happens.
                if (refreshToken) {
                    YCDataCallback<String> callback = new YCDataCallback<String>() {
                        @Override
                        public void onResponse(YCResponse<String> response) {
                            if (response.isSuccess()) {
                                connectIM(context,response.getResult(), false);
                            }
                        }
                    };
                    getIMToken(context,callback);
                }
            }

            @Override
            public void onSuccess(String userid) {
                showLog("--onSuccess" + userid);
                // The token is cached only after a successful connect, so the next connect can
                // skip the fetch.
                UserInfoManger.getUserInfo().imToken = imToken;
                UserInfoManger.save();
                UserInfo userInfo = new UserInfo(UserInfoManger.getUserInfo().getIMId(), UserInfoManger.getUserInfo().getIMSrcName(),
                        Uri.parse(UserInfoManger.getUserInfo().getIMAvatar()));
                RongIM.getInstance().setCurrentUserInfo(userInfo);
                // 加载该用户的好友列表
                FriendDataManager.getInstance().refresh();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // Errors are only logged; no retry is made here.
                showLog("--onFail" + errorCode);
            }
        });
    }

    private static void showToast(String msg, Context context) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    private static void showLog(String log) {
        // Logs at error level with a padded tag.
        Log.e("Log  " + RongYunService.class.getSimpleName() + "      ", log);
    }
}
