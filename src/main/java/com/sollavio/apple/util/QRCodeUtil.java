/*
 * Builds QR code bitmaps with ZXing and interprets scanned text. Scanned text is decrypted with
 * DESUtils, and when it is a user-info link carrying a u query parameter, that user's profile
 * screen is opened. Every other input ends in the same toast.
 */
package com.sollavio.apple.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sollavio.apple.chat.single.ChatUserInfoActivity;
import com.sollavio.base.encrypt.DESUtils;
import com.sollavio.base.utils.ToastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码：生成（名片二维码）与解析扫码结果（加密的 yc://user/info?u=手机号，打开该用户资料）
 */
public class QRCodeUtil {
    /**
     * A decrypted scan must start with this scheme and path to count as a user-info code.
     */
    private static final String USER_INFO_PREFIX = "yc://user/info";

    /**
     * Returns null when encoding throws, for example on a size the writer rejects, so callers must
     * check the result before using it.
     */
    public static Bitmap createQRCode(String content, int size) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A margin of one module keeps a thin quiet zone, so more of the requested size goes
            // to the code itself.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            // Pixels are filled row by row at index y*size+x. For size 300, the module at x=5, y=2
            // lands at index 605, which matches the stride given to setPixels.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scan text that is empty, fails to decrypt (decrypt returns null), lacks the prefix or has no
     * u parameter falls through to the same toast.
     */
    public static void parseQRCode(Context context, String text) {
        String content = TextUtils.isEmpty(text) ? null : DESUtils.decrypt(text.trim());
        if (content != null && content.startsWith(USER_INFO_PREFIX)) {
            String phone = Uri.parse(content).getQueryParameter("u");
            if (!TextUtils.isEmpty(phone)) {
                ChatUserInfoActivity.startActivity(context, phone);
                return;
            }
        }
        ToastManager.getInstance().show("无法识别的二维码");
    }
}
