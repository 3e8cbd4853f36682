/*
 * Media file helpers built around temp folders and timestamped names, camera and picker intents,
 * and MediaMetadataRetriever reads of a video frame or duration. A photo is written into a
 * caller's file that is shared with the camera through FileProvider. Picker results come back as
 * Uris, which getRealFilePath turns into readable paths, copying the content into the temp folders
 * when the provider exposes no path. Copying, recursive deletion, media scanning and files under
 * the app's external files directory complete the set.
 */
package io.rong.imkit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 媒体工具类：临时文件、拍照与选择图片/视频/音频、路径解析、视频封面、时长与文件操作
 */
public class MediaUtils {

    /**
     * FileProvider 的 authority（与清单中的 provider 一致）
     */
    private static final String AUTHORITY = "com.garsaria.FileProvider";

    /**
     * 临时文件的根目录：外部缓存目录，没有时用内部缓存目录
     */
    private static File getTempRoot(Context context) {
        // The external cache is null when shared storage is not available, hence the internal
        // fallback.
        File root = context.getExternalCacheDir();
        if (root == null) {
            root = context.getCacheDir();
        }
        return root;
    }

    /**
     * Every temp helper ends here, so the image, audio and video folders are created on first use
     * under the chosen root.
     */
    private static File getTempFolder(Context context, String name) {
        File folder = new File(getTempRoot(context), name);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    public static File getTempImageFolder(Context context) {
        return getTempFolder(context, "image");
    }

    public static File getTempAudioFolder(Context context) {
        return getTempFolder(context, "audio");
    }

    public static File getTempVideoFolder(Context context) {
        return getTempFolder(context, "video");
    }

    public static File getTempImageFile(Context context) {
        // Names carry the current millisecond, as in IMG_<millis>.jpg, so calls made at different
        // times give different files.
        return new File(getTempImageFolder(context), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    public static File getTempAudioFile(Context context) {
        return new File(getTempAudioFolder(context), "AUD_" + System.currentTimeMillis() + ".m4a");
    }

    public static File getTempVideoFile(Context context) {
        return new File(getTempVideoFolder(context), "VID_" + System.currentTimeMillis() + ".mp4");
    }

    /**
     * 拍照，照片写入 file
     */
    public static void takeImage(Activity activity, File file, int requestCode) {
        activity.startActivityForResult(getTakeImageIntent(activity, file), requestCode);
    }

    public static void takeImage(Fragment fragment, File file, int requestCode) {
        fragment.startActivityForResult(getTakeImageIntent(fragment.getContext(), file), requestCode);
    }

    private static Intent getTakeImageIntent(Context context, File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The parent is created first so the file can be written at that path.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // AUTHORITY must match the provider in the manifest, and the file must lie in a path that
        // provider exposes, or FileProvider throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The grants let the camera app write the photo through the Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    /**
     * 从相册选择一张图片，结果在 data.getData()
     */
    public static void chooseImage(Activity activity, int requestCode) {
        activity.startActivityForResult(getChooseIntent("image/*"), requestCode);
    }

    public static void chooseImage(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(getChooseIntent("image/*"), requestCode);
    }

    public static void chooseVideo(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(getChooseIntent("video/*"), requestCode);
    }

    public static void chooseAudio(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(getChooseIntent("audio/*"), requestCode);
    }

    private static Intent getChooseIntent(String type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(type);
        // CATEGORY_OPENABLE limits results to items that can be opened as streams, which the copy
        // fallback in getRealFilePath relies on.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /**
     * Uri 转文件路径：file 直接取路径；content 先查 _data 列，查不到时把内容复制到临时目录
     */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            // A null Uri gives null.
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is taken to be a plain path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Other schemes, such as http, have no local path, so they give null.
            return null;
        }
        Cursor cursor = null;
        try {
            // Asks the provider for the _data column, and its path is used only if that file
            // exists.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index > -1) {
                    String path = cursor.getString(index);
                    if (path != null && new File(path).exists()) {
                        return path;
                    }
                }
            }
        } catch (Exception e) {
            // Query failures are logged and fall through to copying.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // 没有 _data 列（如文档提供者），复制一份
        String type = context.getContentResolver().getType(uri);
        File folder;
        String ext;
        if (type != null && type.startsWith("video")) {
            folder = getTempVideoFolder(context);
            ext = ".mp4";
        } else if (type != null && type.startsWith("audio")) {
            folder = getTempAudioFolder(context);
            ext = ".m4a";
        } else {
            folder = getTempImageFolder(context);
            ext = ".jpg";
        }
        // Every call creates a new copy, which stays in the temp folder until deleted.
        File target = new File(folder, "COPY_" + System.currentTimeMillis() + ext);
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            // copyStream closes both streams, and a failed copy gives null.
            if (copyStream(in, new FileOutputStream(target))) {
                return target.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 取视频第一帧作为封面，path 可以是本地路径或网络地址；失败返回 null
     */
    public static Bitmap getBitmap(String path) {
        if (path == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                // Network sources need the overload that takes request headers; an empty map sends
                // none.
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            return retriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Release errors are only logged, so they do not replace the frame or null being
            // returned.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 把图片存为临时 jpg，返回路径；bitmap 为空或写入失败返回 null
     */
    public static String tempImage(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Each call writes a new timestamped file into the temp image folder.
        File file = getTempImageFile(context);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG quality is 90 out of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 音视频时长（毫秒），读不到时为 0
     */
    public static int getDuration(String path) {
        if (path == null) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is a decimal string of milliseconds. A non-numeric value
            // throws and is reported as 0.
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 毫秒转秒（四舍五入）
     */
    public static int getDuration(long ms) {
        // Adding 500 before dividing rounds half up: 1499 ms gives 1 and 1500 ms gives 2.
        return (int) ((ms + 500) / 1000);
    }

    /**
     * 毫秒格式化为 mm:ss，满一小时为 h:mm:ss
     */
    public static String formatMilliSecond(long ms) {
        // For example, 3725000 ms is 3725 s, which formats as 1:02:05, while 65000 ms gives 01:05.
        // Hours are not zero-padded, and Locale.US keeps the digits ASCII.
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }

    public static boolean copyFile(File source, File target) {
        // A missing source, or a null argument, gives false without touching the target.
        if (source == null || target == null || !source.exists()) {
            return false;
        }
        // Missing target folders are created, so copying into a new directory works.
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return copyStream(new FileInputStream(source), new FileOutputStream(target));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean copyStream(InputStream in, OutputStream out) {
        try {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // Both streams are closed here whatever the outcome, so callers hand over
                // ownership of them.
                in.close();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 删除文件或目录（含其中所有文件）
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first because File.delete cannot remove a directory that still
                    // has contents.
                    deleteFile(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 通知媒体库扫描文件，目录则扫描其中的文件
     */
    public static void updateFile(Context context, File file) {
        if (file == null) {
            return;
        }
        List<String> paths = new ArrayList<>();
        // Only direct children are listed, so files inside subfolders are not scanned, though the
        // subfolder paths themselves are passed.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    paths.add(child.getAbsolutePath());
                }
            }
        } else {
            paths.add(file.getAbsolutePath());
        }
        if (paths.isEmpty()) {
            return;
        }
        // Null MIME types let the scanner infer each file's type, and a null callback means no
        // completion notice.
        MediaScannerConnection.scanFile(context, paths.toArray(new String[0]), null, null);
    }

    /**
     * 外部文件目录下 dir/name 的文件（不创建）
     */
    public static File getFile(Context context, String dir, String name) {
        // Uses the same external-then-internal fallback as the temp root, but under the files
        // directory rather than the cache.
        File root = context.getExternalFilesDir(null);
        if (root == null) {
            root = context.getFilesDir();
        }
        return new File(new File(root, dir), name);
    }

    /**
     * 同 getFile，但先建好目录并删掉已有的同名文件
     */
    public static File getNewFile(Context context, String dir, String name) {
        File file = getFile(context, dir, name);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Any existing file at that path is removed, so the caller always starts without one.
        if (file.exists()) {
            file.delete();
        }
        return file;
    }
}
