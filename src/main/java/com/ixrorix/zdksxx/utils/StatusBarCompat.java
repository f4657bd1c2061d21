/*
 * Returns the system status bar height in pixels, or 24 dp converted by DpiUtils when
 * getIdentifier finds no such platform dimension and returns 0.
 */
package com.ixrorix.zdksxx.utils;

import android.content.Context;

public class StatusBarCompat {
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : DpiUtils.dipTopx(24);
    }
}
