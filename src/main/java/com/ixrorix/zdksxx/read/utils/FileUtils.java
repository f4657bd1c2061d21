/*
 * Reads and writes whole files as UTF-8 text, returning null or false instead of throwing on I/O
 * failure. getFileStringLength builds on readText, so a missing file and an empty one both count
 * as 0.
 */
package com.ixrorix.zdksxx.read.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    /** The file's text (UTF-8), or null when it is missing or unreadable. */
    public static String readText(File file) {
        if (file == null || !file.isFile()) return null;
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read reports end of stream; the whole text ends up in
            // memory before it is turned into a String.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean writeText(File file, String text) {
        // FileOutputStream truncates an existing file, so this replaces its content; a null text
        // leaves an empty file.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(text == null ? new byte[0] : text.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Character count of the file's text; 0 for null or a missing file. */
    public static int getFileStringLength(File file) {
        String s = readText(file);
        return s == null ? 0 : s.length();
    }
}
