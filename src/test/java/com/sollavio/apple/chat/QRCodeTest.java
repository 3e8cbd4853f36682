/*
 * Checks the QR code round trip: the bitmap MyQRCodeActivity shows for the logged-in user is saved
 * as a PNG and fed to QRCodeCaptureActivity through its album picker. The decoded text is then
 * passed to QRCodeUtil.parseQRCode, which must start ChatUserInfoActivity with that user's phone
 * number and must reject foreign text with a toast. A picture with no code must leave the scanner
 * open with an error toast. Both tests share the scanner set-up in pick.
 */
package com.sollavio.apple.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.sollavio.apple.R;
import com.sollavio.apple.chat.moments.activity.QRCodeCaptureActivity;
import com.sollavio.apple.chat.personalcenter.MyQRCodeActivity;
import com.sollavio.apple.chat.single.ChatUserInfoActivity;
import com.sollavio.apple.util.QRCodeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The QR code shown for a user, picked as an image in the scanner, opens that user's profile; a
 * picture with no code in it is reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class QRCodeTest extends ChatTestSupport {

    @Test
    public void myQRCodeDecodesBackToMe() throws Exception {
        String heidi = "13700000401";
        user(heidi, "Heidi");
        login(heidi);

        // setup() runs the activity through create, start and resume, so the code image is already
        // on the view when it is read below.
        MyQRCodeActivity mine = Robolectric.buildActivity(MyQRCodeActivity.class).setup().get();
        Bitmap code = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.profile_iv_qr_code)).getDrawable()).getBitmap();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        // the picture a phone would save: the code's pixels as a PNG file
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        // getPixels gives packed ARGB ints row by row with a stride equal to the width. setRGB
        // uses the same stride, so rows line up, and the RGB image type drops the alpha byte.
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        image.setRGB(0, 0, code.getWidth(), code.getHeight(), pixels, 0, code.getWidth());
        ImageIO.write(image, "png", picture);

        QRCodeCaptureActivity scanner = pick(picture);
        // The scanner finishes itself once it has decoded a code and set its result, so finishing
        // means the result intent is ready to read.
        waitUntil(scanner::isFinishing);
        String text = shadowOf(scanner).getResultIntent().getStringExtra("EXTRA_KEY_QRCODE");

        QRCodeUtil.parseQRCode(mine, text);
        // parseQRCode starts the profile from the context it is given, so the started intent is
        // read from the shadow of mine.
        Intent profile = shadowOf(mine).getNextStartedActivity();
        assertEquals(ChatUserInfoActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(heidi, profile.getStringExtra("mobilephone"));

        QRCodeUtil.parseQRCode(mine, "not a code of ours");
        assertEquals("无法识别的二维码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pictureWithoutACodeIsToldWhileTheScannerStaysOpen() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blank.png");
        // A new BufferedImage has every pixel zero, so this is a plain black 200 by 200 picture
        // with nothing to decode.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", picture);

        QRCodeCaptureActivity scanner = pick(picture);
        // decoded off the main thread; the toast comes back to it
        waitUntil(() -> "解析图片失败".equals(ShadowToast.getTextOfLatestToast()));
        // A failed decode only shows the toast and the scanner stays open, so the user can pick
        // another picture.
        assertFalse(scanner.isFinishing());
    }

    /** Opens the scanner and picks the picture from the phone, as its "from album" button does. */
    private static QRCodeCaptureActivity pick(File picture) {
        QRCodeCaptureActivity scanner = Robolectric.buildActivity(QRCodeCaptureActivity.class).setup().get();
        scanner.findViewById(R.id.tv_from_local).performClick();
        // The intent the album button started is passed back as the request, so the result arrives
        // under the same request code the scanner asked with.
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return scanner;
    }
}
