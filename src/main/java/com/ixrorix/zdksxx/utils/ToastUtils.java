/*
 * Shows short toasts through a single Toast kept across calls, replacing its text rather than
 * queueing new toasts. The first toast's default gravity and offsets are saved so that plain
 * toasts return to them after a centered one has moved the shared instance.
 */
package com.ixrorix.zdksxx.utils;

import android.view.Gravity;
import android.widget.Toast;

import com.ixrorix.zdksxx.App;

/** One reused Toast (callers run on the main thread). */
public class ToastUtils {
    private static Toast sToast;
    private static int sGravity, sX, sY;

    private static void show(String text, boolean center) {
        if (sToast == null) {
            sToast = Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT);
            // Captured only once, before any setGravity call, so they hold the platform default
            // rather than a centered value.
            sGravity = sToast.getGravity();
            sX = sToast.getXOffset();
            sY = sToast.getYOffset();
        } else {
            sToast.setText(text);
        }
        if (center) {
            sToast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            sToast.setGravity(sGravity, sX, sY);
        }
        sToast.show();
    }

    public static void showToast(String text) {
        show(text, false);
    }

    public static void showCenterToast(String text) {
        show(text, true);
    }
}
