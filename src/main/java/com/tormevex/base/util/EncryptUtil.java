/*
 * Decoding and decrypting are two separate calls; callers decode the Base64 text first and pass
 * the bytes to decrypt.
 */
package com.tormevex.base.util;

import android.util.Base64;

import com.tormevex.base.UserConfig;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 章节内容的解密：Base64串解码后用AES(UserConfig.CHAPTER_KEY)解密
 */
public class EncryptUtil {

    public static byte[] decodeBase64(String str) {
        return Base64.decode(str, Base64.DEFAULT);
    }

    public static String decrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 bytes are used as they are, so CHAPTER_KEY must encode to 16, 24 or 32
        // bytes or init throws.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(UserConfig.CHAPTER_KEY.getBytes("utf-8"), "AES"));
        return new String(cipher.doFinal(data), "utf-8");
    }
}
