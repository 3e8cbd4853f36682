/*
 * Stand-in for the ZXing "capture module" base class com.google.zxing.client.android
 * .BaseCaptureActivity (a module copied into apps, not a published library). Shows the camera
 * preview on the subclass's SurfaceView, decodes preview frames with ZXing core (QR and the other
 * formats MultiFormatReader knows) off the main thread, and hands a result to dealDecode on the
 * main thread. A device without a camera just shows no preview.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseCaptureActivity extends Activity implements SurfaceHolder.Callback {

    protected CameraManager cameraManager;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService decodeExecutor;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean hasSurface;
    private volatile boolean scanning;

    public abstract SurfaceView getSurfaceView();

    public abstract void dealDecode(Result rawResult, Bitmap barcode, float scaleFactor);

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager = new CameraManager(getApplication());
        decodeExecutor = Executors.newSingleThreadExecutor();
        scanning = true;
        SurfaceHolder holder = getSurfaceView().getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        scanning = false;
        if (decodeExecutor != null) {
            decodeExecutor.shutdownNow();
            decodeExecutor = null;
        }
        if (cameraManager != null) {
            cameraManager.closeDriver();
        }
        if (!hasSurface) {
            getSurfaceView().getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void initCamera(SurfaceHolder holder) {
        if (cameraManager == null || cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(holder);
            cameraManager.startPreview();
            requestFrame();
        } catch (Exception e) {
            // no usable camera: the screen stays without preview (picking an image still works)
        }
    }

    private void requestFrame() {
        if (!scanning || cameraManager == null) {
            return;
        }
        cameraManager.requestPreviewFrame(new CameraManager.FrameCallback() {
            @Override
            public void onFrame(final byte[] data, final int width, final int height) {
                ExecutorService executor = decodeExecutor;
                if (executor == null) {
                    return;
                }
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        decode(data, width, height);
                    }
                });
            }
        });
    }

    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        final Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    requestFrame();
                }
            });
            return;
        } finally {
            reader.reset();
        }
        int[] pixels = source.renderThumbnail();
        final int thumbWidth = source.getThumbnailWidth();
        final Bitmap barcode = Bitmap.createBitmap(pixels, 0, thumbWidth, thumbWidth, source.getThumbnailHeight(),
                Bitmap.Config.ARGB_8888);
        final float scaleFactor = (float) thumbWidth / source.getWidth();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (scanning) {
                    scanning = false;
                    dealDecode(result, barcode, scaleFactor);
                }
            }
        });
    }

    /** Beeps and/or vibrates to confirm a scan. */
    public void playBeepSoundAndVibrate(boolean playBeep, boolean vibrate) {
        if (playBeep) {
            try {
                ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
                tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            } catch (RuntimeException e) {
                // no audio
            }
        }
        if (vibrate) {
            try {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(200L);
                }
            } catch (SecurityException e) {
                // no VIBRATE permission
            }
        }
    }
}
