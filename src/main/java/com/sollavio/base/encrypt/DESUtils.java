/*
 * Text encryption helpers. Each call builds a fresh DES cipher in ECB mode with PKCS5 padding from
 * a fixed key, and strings pass through UTF-8 and unwrapped Base64 on the way in and out.
 */
package com.sollavio.base.encrypt;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密（二维码内容），结果为Base64
 */
public class DESUtils {

    private static final String KEY = "sollavio";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Any failure returns an empty string, unlike decrypt, which returns null.
     */
    public static String encrypt(String data) {
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns null when the input is not valid Base64 or does not decrypt, and QRCodeUtil treats
     * that as an unrecognised code.
     */
    public static String decrypt(String data) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A new Cipher is created per call, so no Cipher instance is shared between calls. DESKeySpec
     * takes the first 8 bytes of the key.
     */
    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes(UTF8))));
        return cipher;
    }
}
