/*
 * Builds Retrofit service proxies that parse JSON with Gson, return RxJava observables and send
 * requests through an OkHttp client with one pass-through interceptor. Callers take the shared
 * instance from getmInstance and ask it for RetrofotApiService. Every create call builds a fresh
 * Retrofit and client, so nothing is cached between calls.
 */
package com.sollavio.apple.retrofit;

import com.sollavio.apple.context.AppConfig;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

public class RetrofitManager {
    private static RetrofitManager mInstance;

    private RetrofitManager() {
    }

    /**
     * Lazily makes the single instance on first call; the class keeps no other state, so the
     * instance only gives a common entry point.
     */
    public static RetrofitManager getmInstance() {
        if (mInstance == null) {
            mInstance = new RetrofitManager();
        }
        return mInstance;
    }

    public <T> T create(final Class<T> tClass) {
        Retrofit.Builder builder = new Retrofit.Builder();
        OkHttpClient okHttpClient = new OkHttpClient();
        Retrofit retrofit = builder
                .baseUrl(AppConfig.serverUrl("http://api.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(genericClient())
                .build();
        return retrofit.create(tClass);
    }

    /**
     * Uses the same base URL, converters and client as create, so banner calls reach the same
     * server.
     */
    public <T> T createForBanner(final Class<T> tClass) {
        Retrofit.Builder builder = new Retrofit.Builder();
        OkHttpClient okHttpClient = new OkHttpClient();
        Retrofit retrofit = builder
                .baseUrl(AppConfig.serverUrl("http://api.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(genericClient())
                .build();
        return retrofit.create(tClass);
    }

    public RetrofotApiService getApiService() {
        return create(RetrofotApiService.class);
    }

    public RetrofotApiService getBannerApiService() {
        return createForBanner(RetrofotApiService.class);
    }

    /**
     * Each call returns a new client whose only interceptor copies the request through a builder
     * and proceeds with it unchanged.
     */
    public static OkHttpClient genericClient() {
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // Rebuilds the request unchanged before passing it on
                Request.Builder requestBuilder = original.newBuilder();

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });
        return httpClient;
    }
}
