/*
 * Lazily builds one OkHttpClient and one Retrofit instance behind a single shared ApiManager, and
 * turns service interfaces into proxies. Every proxy from getApiServer shares that client, so the
 * timeouts and base URL apply to all requests. String and primitive bodies are decoded as plain
 * text, and everything else is decoded with Gson.
 */
package com.sollavio.apple.retrofit;

import android.util.Log;

import com.sollavio.apple.context.AppConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiManager {
    public final String TAG = "ApiManager";
    private final int MAX_LENGTH = 2500;
    private static ApiManager INSTANCE;
    private OkHttpClient okHttpClient;
    private static final int DEFAULT_TIMEOUT = 25;
    private Retrofit retrofit;

    /**
     * Creates the shared instance on first use. The lock is taken only while INSTANCE is still
     * null.
     */
    private static ApiManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ApiManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ApiManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Each call makes a new proxy, but the Retrofit instance and OkHttpClient behind it are built
     * once and reused.
     */
    public static <T> T getApiServer(Class<T> t) {
        return getInstance().retrofitBuild().create(t);
    }


    public static Api.ApiInterface getApiServer() {
        return getInstance().retrofitBuild().create(Api.ApiInterface.class);
    }

    private OkHttpClient httpClientBuild() {
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            //日志拦截器（未添加到客户端）
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String s) {
                    int nextLen;
                    if (s.length() > MAX_LENGTH) {
                        int index = 0;
                        while (index < s.length()) {
                            nextLen = index + MAX_LENGTH;
                            if (nextLen < s.length()) {
                                Log.e(TAG + "->next", s.substring(index, nextLen));
                            } else {
                                Log.e(TAG + "->end", s.substring(index));
                            }
                            index = nextLen;
                        }
                    } else {
                        Log.e(TAG, s);
                    }
                }
            });
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            // A connect, or any single read or write, that stalls for DEFAULT_TIMEOUT seconds
            // fails the request.
            builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
            okHttpClient = builder.build();
        }
        return okHttpClient;
    }

    private Retrofit retrofitBuild() {
        if (retrofit == null) {
            // Retrofit asks converter factories in order, so the scalars converter takes String
            // and primitive bodies, such as getLocation's, and Gson handles the rest, including
            // BasicResponse<String>. Placed after Gson, the scalars converter would never be
            // reached.
            retrofit = new Retrofit.Builder().client(httpClientBuild())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(AppConfig.serverUrl("https://service.example/"))
                    .build();
        }
        return retrofit;
    }
}
