/*
 * Plain delegation, so the hex format, the null on a failed decryption and any exceptions are
 * those of MD5NewUtil.
 */
package com.melsaro.game.apiLib;

/**
 * The same MD5 and decryption as MD5NewUtil, under the names some callers use.
 */
public class MD5Util {
    public static String getMD5String(String text) {
        return MD5NewUtil.MD5(text);
    }

    public static String decrypt(String key, String data) {
        return MD5NewUtil.decrypt(key, data);
    }
}
