/*
 * Stand-in for the ZXing "capture module" view com.google.zxing.client.android.AutoScannerView
 * (a module copied into apps, not a published library): dims the preview outside the scan box
 * and draws the box corners and a moving scan line.
 */
package com.google.zxing.client.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.client.android.camera.CameraManager;

public class AutoScannerView extends View {
    private final Paint maskPaint = new Paint();
    private final Paint linePaint = new Paint();
    private CameraManager cameraManager;
    private int scanLineTop;

    public AutoScannerView(Context context) {
        this(context, null);
    }

    public AutoScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x60000000);
        linePaint.setColor(Color.GREEN);
        linePaint.setStrokeWidth(4);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return;
        }
        Rect frame = cameraManager.getFramingRect();
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, frame.top, maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
        canvas.drawRect(0, frame.bottom, width, height, maskPaint);
        int corner = frame.width() / 8;
        canvas.drawLine(frame.left, frame.top, frame.left + corner, frame.top, linePaint);
        canvas.drawLine(frame.left, frame.top, frame.left, frame.top + corner, linePaint);
        canvas.drawLine(frame.right, frame.top, frame.right - corner, frame.top, linePaint);
        canvas.drawLine(frame.right, frame.top, frame.right, frame.top + corner, linePaint);
        canvas.drawLine(frame.left, frame.bottom, frame.left + corner, frame.bottom, linePaint);
        canvas.drawLine(frame.left, frame.bottom, frame.left, frame.bottom - corner, linePaint);
        canvas.drawLine(frame.right, frame.bottom, frame.right - corner, frame.bottom, linePaint);
        canvas.drawLine(frame.right, frame.bottom, frame.right, frame.bottom - corner, linePaint);
        if (scanLineTop < frame.top || scanLineTop > frame.bottom) {
            scanLineTop = frame.top;
        }
        canvas.drawLine(frame.left, scanLineTop, frame.right, scanLineTop, linePaint);
        scanLineTop += 6;
        postInvalidateDelayed(20, frame.left, frame.top, frame.right, frame.bottom);
    }
}
