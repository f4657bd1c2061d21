/*
 * Stores each value in its own file, named by the MD5 hex of its key, under one directory held by
 * a process-wide singleton. Each file starts with an expiry time in milliseconds followed by the
 * serialized object, and reads delete files whose expiry has passed.
 */
package com.ixrorix.zdksxx.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Serializable objects in files under the cache dir, each with an optional expiry. */
public class ACache {
    private static ACache sInstance;
    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    public static synchronized ACache get(Context context) {
        if (sInstance == null) {
            // The application context's cache dir is used, and the first caller fixes the
            // directory for the whole process.
            sInstance = new ACache(new File(context.getApplicationContext().getCacheDir(), "ACache"));
        }
        return sInstance;
    }

    private File file(String key) {
        return new File(dir, MD5.md5(key));
    }

    /** Never expires. */
    public void put(String key, Serializable value) {
        put(key, value, -1);
    }

    /** saveTime in seconds; negative = no expiry. */
    public void put(String key, Serializable value, int saveTime) {
        // Example: saveTime 60 stores now + 60000 ms; the long multiply avoids int overflow for
        // large second counts.
        long expiry = saveTime < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + saveTime * 1000L;
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeLong(expiry);
            out.writeObject(value);
        } catch (Exception e) {
            LogUtils.e("ACache put " + e);
        }
    }

    /** The object, or null when absent, expired or unreadable. */
    public Object getAsObject(String key) {
        File f = file(key);
        if (!f.exists()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            // An entry is live while its expiry is at or after now; an expired, corrupt or
            // unreadable file falls through to the delete below, so the next lookup finds no file.
            if (in.readLong() >= System.currentTimeMillis()) {
                return in.readObject();
            }
        } catch (Exception e) {
            LogUtils.e("ACache get " + e);
        }
        f.delete();
        return null;
    }

    public boolean remove(String key) {
        return file(key).delete();
    }
}
