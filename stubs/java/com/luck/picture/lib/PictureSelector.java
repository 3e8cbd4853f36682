/*
 * Stand-in for PictureSelector 2.x's com.luck.picture.lib.PictureSelector (served only from
 * JitPack). obtainMultipleResult turns the system picker's result into LocalMedia: a file path
 * (content the picker offers without one is copied into the app's cache), the mime type and the
 * size of the image or video.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private static Context sContext;
    /**
     * The real selector caps the count in its gallery. Here the last forResult leaves its cap in
     * this static, and every later obtainMultipleResult applies it until another forResult changes
     * it.
     */
    static int sMaxSelectNum = Integer.MAX_VALUE;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        sContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType);
    }

    /** The media the user picked (at most the chosen maximum), or an empty list. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null || sContext == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            if (result.size() >= sMaxSelectNum) {
                break;
            }
            LocalMedia media = toMedia(sContext, uri);
            if (media != null) {
                result.add(media);
            }
        }
        return result;
    }

    private static LocalMedia toMedia(Context context, Uri uri) {
        String mime = context.getContentResolver().getType(uri);
        String path = null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        } else {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.MediaColumns.DATA) > -1) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                }
            } catch (Exception e) {
                path = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (path == null || !new File(path).exists()) {
                path = copyToCache(context, uri, mime);
            }
        }
        if (path == null) {
            return null;
        }
        if (mime == null) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(path);
            mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        }
        if (mime == null) {
            mime = "image/jpeg";
        }
        int width = 0;
        int height = 0;
        long duration = 0;
        if (mime.startsWith("video") || mime.startsWith("audio")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e) {
                // unreadable media: sizes stay 0
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                    // already released
                }
            }
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = Math.max(0, options.outWidth);
            height = Math.max(0, options.outHeight);
        }
        return new LocalMedia(path, mime, width, height, duration);
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String copyToCache(Context context, Uri uri, String mime) {
        String ext = mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        File dir = new File(context.getCacheDir(), "picture_selector");
        dir.mkdirs();
        File target = new File(dir, "PS_" + System.nanoTime() + (ext == null ? "" : "." + ext));
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
