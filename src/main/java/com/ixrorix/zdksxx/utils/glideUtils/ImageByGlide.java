/*
 * Loads images from URLs into ImageViews with Glide, optionally with a placeholder and rounded
 * corners. Every public method goes through load, which returns null instead of a request when the
 * context is an Activity that is finishing or destroyed, and the caller then does nothing. Rounded
 * images use Round, a transformation that paints the decoded bitmap through a shader into a
 * rounded rectangle of the same size.
 */
package com.ixrorix.zdksxx.utils.glideUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.ixrorix.zdksxx.utils.DpiUtils;

public class ImageByGlide {
    private static DrawableRequestBuilder<String> load(Context context, String url, int placeholder) {
        // Glide.with throws for a destroyed activity, so such contexts, and finishing ones, get no
        // request at all.
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return null;
        }
        DrawableRequestBuilder<String> b = Glide.with(context).load(url);
        // A placeholder of 0 means none, since 0 is never a valid resource id.
        return placeholder != 0 ? b.placeholder(placeholder) : b;
    }

    public static void setImage(Context context, String url, ImageView iv) {
        setImage(context, url, iv, 0);
    }

    public static void setImage(Context context, String url, ImageView iv, int placeholder) {
        DrawableRequestBuilder<String> b = load(context, url, placeholder);
        if (b != null) {
            b.into(iv);
        }
    }

    /** Corners rounded by radius dp. */
    public static void setRoundImage(Context context, String url, ImageView iv, int radius, int placeholder) {
        DrawableRequestBuilder<String> b = load(context, url, placeholder);
        if (b != null) {
            // Round draws in pixels, so the dp radius is converted first.
            b.transform(new Round(context, DpiUtils.dipTopx(radius))).into(iv);
        }
    }

    private static class Round extends BitmapTransformation {
        private final int radius;

        Round(Context context, int radius) {
            super(context);
            this.radius = radius;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap src, int outWidth, int outHeight) {
            // A fresh ARGB_8888 bitmap starts fully transparent, so everything outside the rounded
            // corners stays transparent while the shader fills the inside with the source's own
            // pixels.
            Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            new Canvas(out).drawRoundRect(new RectF(0, 0, src.getWidth(), src.getHeight()), radius, radius, paint);
            return out;
        }

        @Override
        public String getId() {
            // Glide uses this id in its cache key, so including the radius keeps, say, 4 px and 8
            // px roundings of one URL apart.
            return "round" + radius;
        }
    }
}
