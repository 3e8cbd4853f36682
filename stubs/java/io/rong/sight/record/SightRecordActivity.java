/*
 * Stand-in for RongCloud's io.rong.sight.record.SightRecordActivity (no registry serves the SDK):
 * records through the system camera (ACTION_VIDEO_CAPTURE, limited to "maxRecordDuration"
 * seconds), copies the video into "recordSightDir" and returns "recordSightUrl" (the file path)
 * and "recordSightTime" (seconds). Without a camera app it returns RESULT_CANCELED.
 */
package io.rong.sight.record;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SightRecordActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        // Recording is left to whichever app answers ACTION_VIDEO_CAPTURE, unlike RongCloud's
        // SightRecordActivity, which records in its own camera screen.
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, getIntent().getIntExtra("maxRecordDuration", 10));
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        String dirPath = getIntent().getStringExtra("recordSightDir");
        File dir = dirPath != null ? new File(dirPath) : getCacheDir();
        dir.mkdirs();
        File target = new File(dir, "sight_" + System.currentTimeMillis() + ".mp4");
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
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
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int seconds = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(target.getAbsolutePath());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            seconds = ms == null ? 0 : (int) Math.ceil(Long.parseLong(ms) / 1000.0);
        } catch (Exception e) {
            seconds = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // already released
            }
        }
        Intent result = new Intent();
        result.putExtra("recordSightUrl", target.getAbsolutePath());
        result.putExtra("recordSightTime", seconds);
        setResult(RESULT_OK, result);
        finish();
    }
}
