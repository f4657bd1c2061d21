package com.ixrorix.zdksxx.utils;

import android.app.Activity;
import android.graphics.Point;
import android.view.Display;

public class SystemUtils {
    /** True while a navigation bar takes screen space (the app's display is smaller than the real one). */
    public static boolean isNavigationBarShow(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point real = new Point();
        display.getSize(size);
        display.getRealSize(real);
        return real.y != size.y || real.x != size.x;
    }
}
