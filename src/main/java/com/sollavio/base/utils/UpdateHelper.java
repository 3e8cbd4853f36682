/*
 * Downloads an update APK over HTTP into a folder on external storage and then opens the system
 * installer for it. downLoadApk starts a background thread that calls downLoadFiles, which streams
 * the response into a ".tmp" file made by createFile and reports percentage progress to the
 * listener. The temp file is renamed to its final name only when the byte count checks out;
 * otherwise it is deleted. installApk and installAPK hand the finished file to an ACTION_VIEW
 * intent. All listener callbacks run on the download thread, not the UI thread.
 */
package com.sollavio.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.sollavio.base.BaseApplication;
import com.mob.mobapm.proxy.URLConnectionInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class UpdateHelper {

    public static final int NET_TIMEOUT = 40000;// 设置下载超时时间
    private static final String DOWNLOAD_PATH = android.os.Environment.getExternalStorageDirectory().getPath();
    private static final String APK_FILE_NAME = "GDHL.apk";//APK名字
    private static final int CONNECT_TIME = 10000;
    private static final int READ_TIME = 120000;
    public static final String SAVE_FOLDER = "/smartphone";
    public static final int DOWN_LOAD_SUCCESS = 100;
    /**
     * Suffix used while a download is in progress, so "GDHL.apk" is written as "GDHL.apk.tmp" and
     * only gets its real name once complete.
     */
    public static final String TEMP = ".tmp";

    /**
     * Passed by downLoadApk to downLoadFiles; its callbacks fire on the worker thread.
     */
    private DownloadUtil.OnDownloadListener mListener;

    public UpdateHelper(DownloadUtil.OnDownloadListener listener) {
        mListener = listener;
    }

    /**
     * 安装APK文件
     */
    public static void installAPK(File apk, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        callStrictModeMethod("disableDeathOnFileUriExposure");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            callStrictModeMethod("enableDeathOnFileUriExposure");
        }
    }


    public static void installApk(String filePath, Activity mActivity){
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // From Android N a content URI with a read grant is used; getUriForFile sits outside the
        // try, so an authority not declared in the manifest, or a file outside the provider's
        // paths, throws IllegalArgumentException to the caller.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(BaseApplication.getInstance(), "com.garsaria.FileProvider", new File(filePath));
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Before N a plain file URI built from the path is enough for the installer.
            intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        }
        try {
            mActivity.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 通过反射方式禁用或启用 StrictMode
     *
     * @param methodName 需要调用的方法名
     */
    private static void callStrictModeMethod(String methodName) {
        Class mStrictModeClass = null;
        try {
            // If this lookup fails, mStrictModeClass stays null, and the next call throws
            // NullPointerException, which the second catch swallows, so the switch silently does
            // nothing.
            mStrictModeClass = Class.forName("android.os.StrictMode");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // invoke(null) works because the target methods are static and take no arguments.
            mStrictModeClass.getMethod(methodName).invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 放入子线程中下载新版本APK文件
     *
     * @param path 下载url
     */
    public void downLoadApk(final String path, final String fileName) {
        // A new thread is started on every call; nothing stops two downloads from writing the same
        // temp file at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                downLoadFiles("GET", path, APK_FILE_NAME, mListener);
            }
        }).start();
    }

    /**
     * 通过Post/Get下载文件
     *
     * @param method   请求方式
     * @param strUrl   请求地址
     * @param fileName 文件名
     * @param listener 回调
     */
    public static void downLoadFiles(String method, String strUrl, String fileName, DownloadUtil.OnDownloadListener listener) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        File newFile = null;
        HttpURLConnection connection = null;
        File tempFile = null;
        // Only set once every byte is read and the length check passes; the finally block uses it
        // to choose between renaming and deleting the temp file.
        boolean completed = false;
        try {
            URL url = new URL(strUrl);
            URLConnection urlConnection = URLConnectionInstrumentation.openConnection(url.openConnection());
            // The cast assumes an http or https URL; any other scheme throws ClassCastException,
            // which the outer catch reports as a failure.
            connection = (HttpURLConnection) urlConnection;
            connection.setRequestMethod(method);
            connection.setConnectTimeout(NET_TIMEOUT);
            connection.setReadTimeout(NET_TIMEOUT);
            int responseCode = connection.getResponseCode();
            // Any status other than 200 reports failure before a temp file is created.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
                tempFile = createFile(fileName + TEMP);
                if (tempFile != null) {
                    fileOutputStream = new FileOutputStream(tempFile);
                    byte[] temp = new byte[1024];
                    int i = 0;
                    long downLoadFileSize = 0;
                    int intNumber = 0;
                    try {
                        long fileFullSize = connection.getContentLength();
                        while ((i = inputStream.read(temp, 0, temp.length)) != -1) {
                            fileOutputStream.write(temp, 0, i);
                            downLoadFileSize += i;
                            // Float division keeps the fraction before scaling, for example 512000
                            // of 1024000 bytes gives 0.5 * 100 = 50, where long division would
                            // give 0; the listener is called once per 1024-byte chunk, so it often
                            // sees the same percentage repeated.
                            intNumber = (int) (downLoadFileSize * 1.0f / fileFullSize * 100);
                            listener.onDownloading(intNumber);
                        }
                        fileOutputStream.flush();
                        // A known length must equal the bytes read, which catches a stream cut off
                        // early; when the length is unknown (-1), any byte count counts as
                        // complete.
                        if (fileFullSize >= 0 && downLoadFileSize != fileFullSize) {
                            listener.onDownloadFailed();
                        } else {
                            completed = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        listener.onDownloadFailed();
                    }
                } else {
                    listener.onDownloadFailed();
                }
            } else {
                listener.onDownloadFailed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (inputStream != null && tempFile != null && tempFile.exists()) {
                tempFile.delete();
            }
            listener.onDownloadFailed();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs after both streams are closed, so the data is fully written and the file is no
            // longer held open before the rename.
            if (tempFile != null && tempFile.exists()) {
                if (completed) {
                    // createFile deletes any earlier file of the final name and creates an empty
                    // one, which renameTo then replaces with the finished download.
                    newFile = createFile(fileName);
                    if (newFile != null && tempFile.renameTo(newFile)) {
                        listener.onDownloadSuccess(newFile);
                    }
                } else {
                    tempFile.delete();
                }
            }
        }

    }

    /**
     * 创建文件
     */
    public static File createFile(String fileName) {

        // Every file goes into one folder under the external storage root, for example
        // "<root>/smartphone/GDHL.apk.tmp".
        String new_file_name = Environment.getExternalStorageDirectory().getPath() + SAVE_FOLDER;
        // 创建目录
        File path = new File(new_file_name);
        File file = null;
        boolean created = false;
        if (!path.exists()) {
            try {
                // 创建目录
                if (path.mkdirs()) {
                    // 创建文件
                    file = new File(path, fileName);
                    created = file.createNewFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                file = new File(path, fileName);
                // createNewFile returns false when the file already exists, so the old copy is
                // deleted first to make creation succeed.
                if (file.exists()) {
                    file.delete();
                }
                created = file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Callers get null on any failure and must check for it before opening a stream.
        if (created) {
            return file;
        }
        return null;
    }
}
