/*
 * Background service that, each time it handles an intent, starts the call-log provider probe. If
 * no call server is cached yet, it fetches the server list and caches the first entry's value.
 */
package com.sollavio.apple.util;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.sollavio.apple.home.bean.ServerInfoData;
import com.sollavio.apple.retrofit.Api;
import com.sollavio.apple.retrofit.EntityOb;
import com.sollavio.base.utils.CacheUtil;

import java.util.List;
import java.util.Random;

public class ConfigService extends IntentService {
    public ConfigService() {
        super("sdkInit");
    }

    /**
     * Returns a value from 0 to 8 inclusive, because nextInt's bound is exclusive.
     */
    public static int getRandom() {
        return new Random().nextInt(9);
    }



    @Override
    protected void onHandleIntent(Intent intent) {
        CallLogInstance.getInstance(getApplicationContext());
        String callServer = CacheUtil.getInstance().getString(Constants.Cache_Key_CALL_SERVER);
        if(TextUtils.isEmpty(callServer)){
            Api.getServerList(new EntityOb<List<ServerInfoData>>(getApplicationContext()) {
                @Override
                public void onDataDeal(boolean success, int status, List<ServerInfoData> obj, String msg) {
                    if(obj != null && !obj.isEmpty()){
                        // Read again because the request completes asynchronously and another run
                        // may have stored a server in the meantime; an existing value is never
                        // overwritten.
                        String callServer = CacheUtil.getInstance().getString(Constants.Cache_Key_CALL_SERVER);
                        if(TextUtils.isEmpty(callServer)){
                            CacheUtil.getInstance().put(Constants.Cache_Key_CALL_SERVER, obj.get(0).value);
                        }
                    }
                }
            });
        }
    }
}
