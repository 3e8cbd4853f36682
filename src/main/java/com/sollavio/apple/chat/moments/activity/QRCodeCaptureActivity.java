/*
 * Reads a QR code and returns its text to the caller. The code can come from the live camera
 * preview, where BaseCaptureActivity decodes frames and calls dealDecode. It can also come from a
 * gallery image, which is decoded with ZXing on a pool thread. Both paths set RESULT_OK with the
 * text under "EXTRA_KEY_QRCODE" and then finish. A flash button toggles the camera torch, and
 * mIsFlashOn tracks its state.
 */
package com.sollavio.apple.chat.moments.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sollavio.apple.R;
import com.sollavio.base.log.MyLog;
import com.sollavio.base.utils.ThreadManager;
import com.sollavio.base.utils.ToastManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.client.android.AutoScannerView;
import com.google.zxing.client.android.BaseCaptureActivity;
import com.google.zxing.common.HybridBinarizer;

import io.rong.imkit.MediaUtils;

public class QRCodeCaptureActivity extends BaseCaptureActivity {

    private static final String TAG = QRCodeCaptureActivity.class.getSimpleName();
    /**
     * The Activity is built on the main thread, so this Handler posts to the main looper. The
     * gallery path uses it to get back there after decoding on a worker thread.
     */
    private Handler handler = new Handler();
    private SurfaceView mSurfaceView;
    private AutoScannerView mAutoScannerView;
    private LinearLayout mBtnFlash;
    private TextView mTvFlash;
    /**
     * Starts as false. Only flashListener changes it, and only after setFlashLight reports
     * success.
     */
    private boolean mIsFlashOn;
    /**
     * Request code for the image picker, checked again in onActivityResult.
     */
    private int request_code_ImageChoose = 997;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_capture);
        mSurfaceView = (SurfaceView) findViewById(R.id.preview_view);
        mAutoScannerView = (AutoScannerView) findViewById(R.id.autoscanner_view);

        findViewById(R.id.left_click_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mBtnFlash = (LinearLayout) findViewById(R.id.btn_flash);
        mBtnFlash.setOnClickListener(flashListener);
        mTvFlash = (TextView) findViewById(R.id.tv_flash);

        findViewById(R.id.tv_from_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the image picker; the chosen image comes back through onActivityResult.
                MediaUtils.chooseImage(QRCodeCaptureActivity.this, request_code_ImageChoose);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request is ignored without a message.
        if (resultCode == Activity.RESULT_OK && requestCode == request_code_ImageChoose) {
            if (data != null && data.getData() != null) {
                Uri mImageUri = data.getData();
                // The URI is turned into a file path because parseQRCode reads the image with
                // BitmapFactory.decodeFile.
                final String path = MediaUtils.getRealFilePath(this, mImageUri);
                parseQRCode(path);
            } else {
                ToastManager.getInstance().show("获取图片失败");
            }

        }
    }

    /**
     * Loads the whole image into an ARGB int array. RGBLuminanceSource turns it into grey levels,
     * HybridBinarizer turns those into black and white, and MultiFormatReader tries its supported
     * formats. A null path, an image that can't be decoded, or no code found all end in the same
     * failure toast.
     */
    private void parseQRCode(final String imagePath) {
        ThreadManager.getNormalPool().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = imagePath == null ? null : BitmapFactory.decodeFile(imagePath);
                if (bitmap == null) {
                    ToastManager.getInstance().show("解析图片失败");
                    return;
                }
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // One int per pixel: a 1000×800 image needs 800,000 entries.
                int[] pixels = new int[width * height];
                // The stride equals the width, so rows are packed back to back, which is the
                // layout RGBLuminanceSource reads.
                bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                Reader reader = new MultiFormatReader();
                try {
                    // decode throws when no code is found, and the catch below handles that case.
                    Result result = reader.decode(binaryBitmap);
                    playBeepSoundAndVibrate(true, false);
                    final String resultCode = result.getText();
                    // Setting the result and finishing are done on the main thread through the
                    // handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The user may have left while decoding ran; in that case no result is
                            // set.
                            if(isFinishing()){
                                return;
                            }
                            Intent intent = new Intent();
                            intent.putExtra("EXTRA_KEY_QRCODE", resultCode);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    });
                } catch (Exception e) {
                    ToastManager.getInstance().show("解析图片失败");
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Gives the inherited cameraManager to the scanner overlay on every resume.
        mAutoScannerView.setCameraManager(cameraManager);
    }

    @Override
    public SurfaceView getSurfaceView() {
        // Looks the view up again if the field is not yet assigned, for example when called before
        // onCreate has set it.
        return mSurfaceView == null ? (SurfaceView) findViewById(R.id.preview_view) : mSurfaceView;
    }

    @Override
    public void dealDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        MyLog.i(TAG, "dealDecode ~~~~~ " + rawResult.getText() + " " + barcode + " " + scaleFactor);
        playBeepSoundAndVibrate(true, false);
        Intent intent = new Intent();
        intent.putExtra("EXTRA_KEY_QRCODE", rawResult.getText());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Asks for the opposite of mIsFlashOn. The state and label change only when setFlashLight
     * returns true. A false return shows a toast, and an exception is only printed; in both cases
     * the state stays as it was.
     */
    private View.OnClickListener flashListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                boolean isSuccess = cameraManager.setFlashLight(!mIsFlashOn);
                if (!isSuccess) {
                    Toast.makeText(QRCodeCaptureActivity.this, "暂时无法开启闪光灯", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The label names what the next tap will do: once the flash is on, it reads as the
                // command to turn it off.
                if (mIsFlashOn) {
                    mTvFlash.setText("开启闪光灯");
                    mIsFlashOn = false;
                } else {
                    mTvFlash.setText("关闭闪光灯");
                    mIsFlashOn = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
