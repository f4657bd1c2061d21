/*
 * Builds intents for activity classes, copies a map's values into them as extras, and starts them,
 * either plainly or for a result. Every start goes through getIntent, which adds the new-task flag
 * whenever the context is not an Activity, such as the application context. The pay helpers target
 * WebPayActivity, and the result variant passes its map on so the caller's onActivityResult
 * receives the request code.
 */
package com.ixrorix.zdksxx.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixrorix.zdksxx.activity.system.WebPayActivity;

import java.io.Serializable;
import java.util.Map;

public class SkipActivityUtil {
    /** An intent for cls whose extras are the map's entries (String, Integer, Boolean or Serializable values). */
    public static Intent getIntent(Context context, Class<?> cls, Map<String, ?> map) {
        Intent intent = new Intent(context, cls);
        // Android refuses to start an activity from a non-Activity context without
        // FLAG_ACTIVITY_NEW_TASK, so application or service contexts get it here.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                Object v = e.getValue();
                if (v instanceof String) {
                    intent.putExtra(e.getKey(), (String) v);
                } else if (v instanceof Integer) {
                    intent.putExtra(e.getKey(), (int) (Integer) v);
                } else if (v instanceof Boolean) {
                    intent.putExtra(e.getKey(), (boolean) (Boolean) v);
                } else if (v instanceof Serializable) {
                    intent.putExtra(e.getKey(), (Serializable) v);
                }
            }
        }
        return intent;
    }

    public static void DoSkipToActivityByClass(Context context, Class<?> cls) {
        context.startActivity(getIntent(context, cls, null));
    }

    public static void DoSkipToActivityByClass(Context context, Class<?> cls, Map<String, ?> map) {
        context.startActivity(getIntent(context, cls, map));
    }

    /** The recharge page (WebPayActivity without pay_url). */
    public static void skipToPayActivity(Context context) {
        context.startActivity(getIntent(context, WebPayActivity.class, null));
    }

    public static void skipToPayActivityResult(Activity activity, Map<String, ?> map, int requestCode) {
        activity.startActivityForResult(getIntent(activity, WebPayActivity.class, map), requestCode);
    }
}
