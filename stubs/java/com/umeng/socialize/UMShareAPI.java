// Stand-in for the sign-in and share service: sign-in gives an identity per platform and install, no outside app.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Unlike the real SDK, which signs in through the platform's own app, getPlatformInfo fabricates
 * an identity from a random id kept in SharedPreferences.
 */
public class UMShareAPI {
    private final Context mContext;

    private UMShareAPI(Context context) {
        mContext = context.getApplicationContext();
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    // onStart now, then onComplete on the main looper with uid, openid, unionid, screen_name, profile_image_url.
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        if (listener == null) return;
        String id = installId();
        String p = platform.name().toLowerCase();
        final Map<String, String> data = new HashMap<>();
        data.put("uid", p + "-union-" + id);
        data.put("unionid", p + "-union-" + id);
        data.put("openid", p + "-open-" + id);
        data.put("screen_name", platform.name() + "_" + id.substring(0, 6));
        data.put("profile_image_url", "");
        listener.onStart(platform);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, 0, data);
            }
        });
    }

    // Nothing is pending in this stand-in.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private String installId() {
        SharedPreferences sp = mContext.getSharedPreferences("sign_in_standin", Context.MODE_PRIVATE);
        String id = sp.getString("install_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
            sp.edit().putString("install_id", id).apply();
        }
        return id;
    }
}
