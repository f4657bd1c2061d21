/*
 * Gives screen sizes in pixels from the application context: width from the resource display
 * metrics, height from the display's real metrics.
 */
package com.ixrorix.zdksxx.read.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixrorix.zdksxx.App;

public class ScreenUtils {
    public static int getScreenWidth() {
        return App.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /** The full physical height, navigation bar included. */
    public static int getScreenHeight() {
        DisplayMetrics m = new DisplayMetrics();
        ((WindowManager) App.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(m);
        return m.heightPixels;
    }
}
