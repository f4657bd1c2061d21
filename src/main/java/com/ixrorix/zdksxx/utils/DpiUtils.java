package com.ixrorix.zdksxx.utils;

import com.ixrorix.zdksxx.App;

public class DpiUtils {
    /** Usable screen height in px (without a shown navigation bar). */
    public static int getHeight() {
        return App.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int dipTopx(float dp) {
        return (int) (dp * App.getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
