/*
 * Stand-in for the camera library's CameraActivity (com.cjt2325.cameralibrary, the app's own fork
 * of cjt2325 CameraLibrary), which no registry serves. It has no camera preview of its own: its
 * capture button hands the shot to the device's camera app (ACTION_IMAGE_CAPTURE or
 * ACTION_VIDEO_CAPTURE into a file of this app, through the app's FileProvider), then returns the
 * file as a MediaInfo under the extra "media" (size read from the file; a video's cover is its
 * first frame). Modes: 257 photo (tap), 258 video (tap), 259 both (tap for a photo, long press for
 * a video). Nothing taken: the screen stays; back or cancel returns RESULT_CANCELED.
 * Needs <activity android:name="com.cjt2325.cameralibrary.CameraActivity"/> in the manifest.
 */
package com.cjt2325.cameralibrary;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cjt2325.cameralibrary.model.MediaInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends Activity {

    private static final int MODE_IMAGE = 257;
    private static final int MODE_VIDEO = 258;
    private static final int MODE_BOTH = 259;
    private static final int TAKE_IMAGE = 1;
    private static final int TAKE_VIDEO = 2;

    private int mode;
    private File output;

    public static void start(Activity activity, int mode, int requestCode) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra("mode", MODE_BOTH);
        if (savedInstanceState != null && savedInstanceState.getString("output") != null) {
            output = new File(savedInstanceState.getString("output"));
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView hint = new TextView(this);
        hint.setText(mode == MODE_IMAGE ? "轻触拍照" : mode == MODE_VIDEO ? "轻触摄像" : "轻触拍照，长按摄像");
        Button capture = new Button(this);
        capture.setText(mode == MODE_VIDEO ? "摄像" : "拍照");
        capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                take(mode == MODE_VIDEO);
            }
        });
        capture.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mode != MODE_BOTH) {
                    return false;
                }
                take(true);
                return true;
            }
        });
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        root.addView(hint);
        root.addView(capture);
        root.addView(cancel);
        setContentView(root);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (output != null) {
            outState.putString("output", output.getAbsolutePath());
        }
    }

    private void take(boolean video) {
        File dir = getExternalFilesDir(video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        output = new File(dir, (video ? "VID_" : "IMG_") + System.currentTimeMillis() + (video ? ".mp4" : ".jpg"));
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(this, getPackageName() + ".FileProvider", output)
                : Uri.fromFile(output);
        Intent intent = new Intent(video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, video ? TAKE_VIDEO : TAKE_IMAGE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || output == null || !output.isFile() || output.length() == 0) {
            return;
        }
        MediaInfo info = requestCode == TAKE_VIDEO ? videoInfo(output) : imageInfo(output);
        if (info == null) {
            Toast.makeText(this, "无法读取拍摄的文件", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent result = new Intent();
        result.putExtra("media", info);
        setResult(RESULT_OK, result);
        finish();
    }

    private static MediaInfo imageInfo(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        MediaInfo info = new MediaInfo();
        info.type = 0;
        info.w = options.outWidth;
        info.h = options.outHeight;
        info.url = file.getAbsolutePath();
        info.urlcover = file.getAbsolutePath();
        return info;
    }

    private static MediaInfo videoInfo(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            MediaInfo info = new MediaInfo();
            info.type = 1;
            info.url = file.getAbsolutePath();
            Bitmap frame = retriever.getFrameAtTime(0);
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            info.w = w != null ? Integer.parseInt(w) : frame != null ? frame.getWidth() : 0;
            info.h = h != null ? Integer.parseInt(h) : frame != null ? frame.getHeight() : 0;
            if (frame != null) {
                File cover = new File(file.getParentFile(), file.getName().replace(".mp4", "_cover.jpg"));
                try (FileOutputStream out = new FileOutputStream(cover)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    info.urlcover = cover.getAbsolutePath();
                } catch (IOException e) {
                    info.urlcover = null;
                }
            }
            return info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing held
            }
        }
    }
}
