/*
 * Keeps key-value settings in one private preferences file, reached through a single lazily built
 * instance that uses the application context from App. Reads fall back to the caller's default, or
 * to 0 for the one-argument getInt, when a key is missing; writes use apply, so reads see the new
 * value at once while the disk write happens in the background.
 */
package com.ixrorix.zdksxx.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrorix.zdksxx.App;

public class SharedPreferencesUtil {
    private static SharedPreferencesUtil sInstance;
    private final SharedPreferences sp;

    private SharedPreferencesUtil(Context context) {
        sp = context.getSharedPreferences("zdksxx", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances over the same file.
     */
    public static synchronized SharedPreferencesUtil getLocalInstance() {
        if (sInstance == null) {
            sInstance = new SharedPreferencesUtil(App.getContext());
        }
        return sInstance;
    }

    public boolean getBoolean(String key, boolean def) {
        return sp.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public int getInt(String key, int def) {
        return sp.getInt(key, def);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
