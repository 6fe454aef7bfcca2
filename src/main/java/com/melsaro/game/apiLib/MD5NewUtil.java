/*
 * Static helpers for request signing and decryption: an MD5 hex digest, random strings from a
 * 62-character alphabet, list joining, and DES decryption of Base64 text.
 */
package com.melsaro.game.apiLib;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The sign's MD5 and the decryption of the server's encrypted data.
 */
public class MD5NewUtil {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * 32 lowercase hex characters.
     */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            // Masking with 0xff keeps negative bytes positive and %02x pads each to two digits, so
            // MD5 of abc gives 900150983cd24fb0d6963f7d28e17f72.
            for (byte b : digest) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    public static String getRandomString(int length) {
        StringBuilder sb = new StringBuilder();
        // Each character is drawn independently from the 62 in CHARS; a length of 0 or less gives
        // an empty string.
        for (int i = 0; i < length; i++) sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        return sb.toString();
    }

    public static String listToString(List<String> list, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // The separator goes only between items: [a, b] with ',' gives a,b, and an empty list
            // gives an empty string.
            if (i > 0) sb.append(separator);
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    /**
     * data is Base64 text of DES/CBC/PKCS5Padding; the key's 8 characters are also the IV.
     * Returns null when data cannot be decrypted with that key.
     */
    public static String decrypt(String key, String data) {
        try {
            // DESKeySpec and the IV both take the first 8 bytes; a key shorter than 8 bytes
            // throws, and so the method returns null.
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(keyBytes, 0, 8));
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            LogUtils.e("decrypt failed: " + e);
            return null;
        }
    }
}
