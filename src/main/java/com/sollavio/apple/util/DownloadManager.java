/*
 * Downloads a file over HTTP into the public Downloads directory and hands it to the installer.
 * downloadFile uses the isLoading flag to refuse a second download while one is active. It streams
 * the response into a uniquely named .temp file on OkHttp's background thread, then moves it to
 * the requested name. Progress, success and error reports are posted through the main-thread
 * Handler, so DownloadListener methods other than onStart run on the UI thread.
 */
package com.sollavio.apple.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.sollavio.base.utils.ToastManager;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadManager {
    private static DownloadManager instance;
    /**
     * Bound to the main looper, so runnables posted from OkHttp's worker thread run on the UI
     * thread.
     */
    private final Handler handler;
    private Call call;
    /**
     * Set when a download starts and cleared on every completion path before the listener is
     * notified.
     */
    private boolean isLoading;

    /**
     * Double-checked lazy creation; the instance then lives for the rest of the process.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private DownloadManager() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * nextInt(9999) gives 0 to 9998, and modulo 9000 maps that to 0 to 8999, so the result is
     * always four digits, 1000 to 9999. For example, 9500 becomes 500 + 1000 = 1500.
     */
    private static int getRandom() {
        int i = new Random().nextInt(9999);
        return (i % 9000) + 1000;
    }

    /**
     * Produces a name like yyyyMMdd_HHmmss_1234 followed by the suffix. The random part makes
     * clashes between names made in the same second unlikely.
     */
    public static String getTempFileName(String suffix) {
        SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        Date date = new Date();
        return myDateFormat.format(date) + "_" + getRandom() + suffix;
    }


    /**
     * apk文件下载到本地存储的位置
     *
     * @param url      下载路径
     * @param fileName 带着apk名字和后缀 .apk的文件名
     */
    public void downloadFile(String url, String fileName, DownloadListener listener) {
        // A call made during an active download returns here without touching the listener.
        if (isLoading) {
            ToastManager.getInstance().show("正在下载中");
            return;
        }
        isLoading = true;
        if (listener != null) {
            // onStart runs synchronously on the caller's thread, unlike the other callbacks, which
            // go through the handler.
            listener.onStart();
        }
        final File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }
        // Writing under a temporary name first means a partial download never sits under the final
        // file name.
        File file = new File(downloadDir, getTempFileName(".temp"));
        if (file.exists()) {
            file.delete();
        }
        // A new client is built for every download.
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        final OkHttpClient okHttpClient = builder.build();
        Request request = new Request.Builder().url(url).build();
        call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Cleared before posting, so the listener may start another download from onError.
                isLoading = false;
                handler.post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onError(e.getMessage());
                        }
                        ToastManager.getInstance().show("下载失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                File downLoadFile = null;
                ResponseBody body = response.body();
                // A response without a body counts as a failure, and nothing is written.
                if (body == null) {
                    isLoading = false;
                    handler.post(new Runnable() {
                        public void run() {
                            if (listener != null) {
                                listener.onError("no data");
                            }
                            ToastManager.getInstance().show("下载失败");
                        }
                    });
                    return;
                }
                try {
                    is = body.byteStream();
                    // A status that is not successful throws into the catch below, which deletes
                    // the temp file, so the finally block takes the error path.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    long total = body.contentLength();
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Percentage of the declared length. For example, after 1000 of 4000
                        // bytes, 1000 / 4000 * 100 gives 25.
                        final int progress = (int) (sum * 1.0f / total * 100);
                        // One runnable is posted for each read of up to 2048 bytes, so large files
                        // queue many progress updates.
                        handler.post(new Runnable() {
                            public void run() {
                                if (listener != null) {
                                    listener.onProgress(progress);
                                }
                            }
                        });
                    }
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (file.exists()) {
                        file.delete();
                    }
                } finally {
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // The temp file survives only when streaming finished without an exception. It
                    // then replaces any existing file with the target name.
                    if (file.exists()) {
                        File newFile = new File(downloadDir, fileName);
                        if (newFile.exists()) {
                            newFile.delete();
                        }
                        // If the move fails, downLoadFile stays null and the error branch below
                        // runs.
                        if (FileUtils.moveFile(file, newFile, null)) {
                            downLoadFile = newFile;
                        }
                    }
                    if (downLoadFile != null) {
                        isLoading = false;
                        // The installer is launched from the network thread before onSuccess,
                        // which is posted 300 ms later.
                        AppUtils.installApp(downLoadFile);
                        final File finalFile = downLoadFile;
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if (listener != null) {
                                    listener.onSuccess(finalFile);
                                }
                            }
                        }, 300);
                    } else {
                        isLoading = false;
                        handler.post(new Runnable() {
                            public void run() {
                                if (listener != null) {
                                    listener.onError("无法找到文件");
                                }
                                ToastManager.getInstance().show("下载失败,无法找到文件");
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Implementations get onStart on the caller's thread and the other three methods on the main
     * thread.
     */
    public interface DownloadListener {
        void onStart();

        void onSuccess(File file);

        void onProgress(int progress);

        void onError(String msg);
    }

    public boolean isLoading() {
        return isLoading;
    }
}
