package com.ixrorix.zdksxx.read.manager;

import android.graphics.Bitmap;
import android.view.View;

import com.ixrorix.zdksxx.read.readview.BaseReadView;

/** Reader themes: -1 night, 0..3 white/yellow/green/blue, 4.. the theme grid's. */
public class ThemeManager {
    // index = theme + 1
    private static final int[] BG = {0xFF1C1C1E, 0xFFFFFFFF, 0xFFF4E9C9, 0xFFCFE8CF, 0xFFD3E3F1,
            0xFFF6DCDC, 0xFFE2E2E2, 0xFFDCCBA6, 0xFFDDF1E8, 0xFFE7E0F4, 0xFF22303F};
    private static final int[] TEXT = {0xFF8C8C8C, 0xFF333333, 0xFF4A3B22, 0xFF27402B, 0xFF213449,
            0xFF5A2C2C, 0xFF2B2B2B, 0xFF3D2F17, 0xFF1F4032, 0xFF34295A, 0xFFB9C6D8};

    private static int index(int theme) {
        return theme < -1 || theme + 1 >= BG.length ? 1 : theme + 1;
    }

    /** How many themes the grid offers (themes 4 .. 4 + count - 1). */
    public static int getGridThemeCount() {
        return BG.length - 5;
    }

    public static int getThemeBgColor(int theme) {
        return BG[index(theme)];
    }

    public static int getThemeTextColor(int theme) {
        return TEXT[index(theme)];
    }

    /** A small bitmap of the theme's background colour (scaled to wherever it is drawn). */
    public static Bitmap getThemeDrawable(int theme) {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(getThemeBgColor(theme));
        return b;
    }

    public static void setThemeDrawable(View view, boolean isNight, int theme) {
        if (view != null) view.setBackgroundColor(getThemeBgColor(isNight ? -1 : theme));
    }

    public static void setReaderTheme(int theme, View root) {
        setThemeDrawable(root, false, theme);
    }

    /** Page text and background colours of the reading view. */
    public static void setThemeColor(BaseReadView view, boolean isNight, int theme) {
        int t = isNight ? -1 : theme;
        if (view != null) view.setTextColor(getThemeTextColor(t), getThemeBgColor(t));
    }
}
