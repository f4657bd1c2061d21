/*
 * Hashes strings to lowercase hex MD5, which ACache uses as file names, and reverses the
 * chapter-text encoding: Base64 decoding followed by a repeating XOR key.
 */
package com.ixrorix.zdksxx.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class MD5 {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final byte[] CHAPTER_KEY = "zdksxx-chapter".getBytes(UTF8);

    /** Lowercase hex MD5 of the UTF-8 bytes. */
    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(UTF8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // Masking with 0xff turns the signed byte into 0–255, so %02x gives two digits,
                // e.g. -1 becomes "ff"; 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Chapter text of the protocol: Base64 -> XOR with the cycling chapter key -> UTF-8 (empty on bad input). */
    public static String DecipheringArtical(String txt) {
        if (txt == null) {
            return "";
        }
        byte[] b;
        try {
            b = Base64.decode(txt, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return "";
        }
        for (int i = 0; i < b.length; i++) {
            // Byte i is combined with key byte i mod key length, so with the 14-byte key, byte 14
            // uses key byte 0 again.
            b[i] = (byte) (b[i] ^ CHAPTER_KEY[i % CHAPTER_KEY.length]);
        }
        return new String(b, UTF8);
    }
}
