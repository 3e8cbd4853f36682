/*
 * Uploads local image, video and audio files to a storage service as HTTP multipart posts and
 * reports their remote addresses. update runs on a shared background pool and calls the blocking
 * upload once for each valid entry, in list order. It sorts each OssResult by FileType into a
 * video, audio or image map, then posts the three maps to the main thread. upload never throws;
 * the status of its result is Skip, Error_File, Error_Oss or Success. One OkHttpClient and one
 * main-thread Handler are shared through the lazily created singleton.
 */
package com.sollavio.apple.card.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.sollavio.apple.card.model.FileType;
import com.sollavio.apple.card.model.FolderType;
import com.sollavio.apple.card.model.OssResult;
import com.sollavio.apple.card.model.Status;
import com.sollavio.apple.context.AppConfig;
import com.sollavio.base.utils.ParamsUtil;
import com.sollavio.base.utils.ThreadManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 文件上传到云存储：每个本地文件上传一次，结果按文件类型分组、按key返回
 */
public class OssClient {

    private static final String TAG = "OssClient";
    // 上传地址，主机由 AppConfig.serverUrl 决定
    private static final String UPLOAD_URL = "https://upload.example/appservice/oss/upload";

    /**
     * Created on the first getInstance call; because the getter is synchronized, two threads
     * cannot create two instances.
     */
    private static OssClient instance;

    /**
     * Within one update call, files upload one after another, so each read or write can wait up to
     * 60 seconds, and a connection attempt gives up after 25.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
        .connectTimeout(25, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized OssClient getInstance() {
        if (instance == null) {
            instance = new OssClient();
        }
        return instance;
    }

    /**
     * Uploads every ParamsUtil.ParamsThree (key, FileType, local path) of files in the background. An entry without a path gets no
     * result, a path that is already a web address is skipped (its ossUrl is the address itself).
     * The listener is called once, on the main thread.
     */
    public void update(final FolderType folderType, final List files, final OssListener listener) {
        ThreadManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                // Results are grouped by type; if a key appears twice within one type, only the
                // last file's result is kept.
                final Map<String, OssResult> videoMap = new HashMap<>();
                final Map<String, OssResult> imageMap = new HashMap<>();
                final Map<String, OssResult> audioMap = new HashMap<>();
                if (files != null) {
                    for (Object item : files) {
                        // The list is raw, so entries of any other type are skipped, as are
                        // entries whose fileType is not a FileType or whose path is not a
                        // non-empty String; none of these produce a map entry.
                        if (!(item instanceof ParamsUtil.ParamsThree)) {
                            continue;
                        }
                        ParamsUtil.ParamsThree<?, ?, ?> params = (ParamsUtil.ParamsThree<?, ?, ?>) item;
                        if (!(params.fileType instanceof FileType) || !(params.localPath instanceof String)
                            || TextUtils.isEmpty((String) params.localPath)) {
                            continue;
                        }
                        // String.valueOf turns a null key into the map key "null".
                        String key = String.valueOf(params.key);
                        FileType fileType = (FileType) params.fileType;
                        OssResult result = upload(folderType, fileType, (String) params.localPath);
                        if (fileType == FileType.Video) {
                            videoMap.put(key, result);
                        } else if (fileType == FileType.Audio) {
                            audioMap.put(key, result);
                        } else {
                            // Any FileType other than Video and Audio is counted as an image.
                            imageMap.put(key, result);
                        }
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onComplete(videoMap, imageMap, audioMap);
                        }
                    }
                });
            }
        });
    }

    private OssResult upload(FolderType folderType, FileType fileType, String localPath) {
        OssResult result = new OssResult();
        result.fileType = fileType;
        result.srcUrl = localPath;
        String lower = localPath.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            result.status = Status.Skip;
            result.ossUrl = localPath;
            return result;
        }
        File file = new File(localPath);
        // Missing, directory or unreadable paths fail here, before any network call.
        if (!file.isFile() || !file.canRead()) {
            result.status = Status.Error_File;
            return result;
        }
        String name = file.getName();
        // The extension starts at the last dot: "clip.final.mp4" gives ".mp4", and a name without
        // a dot gives an empty extension.
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
        String folder = folderType == null ? FolderType.Card.path : folderType.path;
        // The key is the folder path, the type path and a 32-character random UUID, so two uploads
        // of the same file get different keys; a null folderType falls back to the Card folder.
        String objectKey = folder + "/" + fileType.path + "/" + UUID.randomUUID().toString().replace("-", "") + ext;
        RequestBody body = new MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("objectKey", objectKey)
            .addFormDataPart("file", name, RequestBody.create(MediaType.parse("application/octet-stream"), file))
            .build();
        Request request = new Request.Builder().url(AppConfig.serverUrl(UPLOAD_URL)).post(body).build();
        // try-with-resources closes the response on every path, including the early Success
        // return.
        try (Response response = client.newCall(request).execute()) {
            String text = response.body() == null ? null : response.body().string();
            if (response.isSuccessful() && text != null) {
                JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                JsonElement flag = json.get("flag");
                JsonElement data = json.get("data");
                // Success needs a 2xx code, a body, flag set to true and non-null data; anything
                // else ends as Error_Oss, including a body that is not a JSON object, whose parse
                // throws and is caught.
                if (flag != null && flag.getAsBoolean() && data != null && !data.isJsonNull()) {
                    result.status = Status.Success;
                    result.ossUrl = data.getAsString();
                    return result;
                }
            }
            Log.e(TAG, "upload failed: " + response.code() + " " + text);
        } catch (Exception e) {
            Log.e(TAG, "upload failed", e);
        }
        result.status = Status.Error_Oss;
        return result;
    }
}
