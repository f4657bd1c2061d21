/*
 * Sends every message to Logcat under one tag; String.valueOf lets null or any object be logged
 * without a check.
 */
package com.ixrorix.zdksxx.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "zdksxx";

    public static void d(Object o) {
        Log.d(TAG, String.valueOf(o));
    }

    public static void i(Object o) {
        Log.i(TAG, String.valueOf(o));
    }

    public static void e(Object o) {
        Log.e(TAG, String.valueOf(o));
    }
}
