/*
 * Each helper reads or changes a view or drawable the caller passes in and keeps no state of its
 * own; the click lock relies on the view's own message queue to undo itself after 500 ms.
 */
package com.ixrorix.zdksxx.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.RadioButton;

import com.ixrorix.zdksxx.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

public class ViewsUtils {
    /** Ignores further clicks on v for half a second. */
    public static void setViewNotDoubleClick(final View v) {
        // setClickable(false) makes the view drop clicks, and only the posted runnable turns them
        // back on, 500 ms later on the view's thread.
        v.setClickable(false);
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
            }
        }, 500);
    }

    /** A snapshot of the view at its laid-out size; null when it has no size yet. */
    public static Bitmap getBitmapByView(View v) {
        if (v.getWidth() <= 0 || v.getHeight() <= 0) {
            return null;
        }
        // ARGB_8888 keeps an alpha channel, so areas the view does not paint stay transparent in
        // the snapshot.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Drawable changeDrawableColor(Drawable drawable, int color) {
        // mutate gives this drawable its own state so the tint does not spread to other drawables
        // loaded from the same resource, and wrap lets DrawableCompat tint it on older platforms;
        // callers must use the returned drawable, not the argument.
        Drawable d = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(d, color);
        return d;
    }

    public static void setRefreshLayoutHead(Context context, TwinklingRefreshLayout layout) {
        layout.setColorSchemeColors(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /** Removes the radio circle. */
    public static void RadioButtonNullDrawable(RadioButton rb) {
        // Colour 0 is fully transparent, so the button keeps a drawable that paints nothing.
        rb.setButtonDrawable(new ColorDrawable(0));
    }
}
