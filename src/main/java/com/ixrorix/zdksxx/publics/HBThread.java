package com.ixrorix.zdksxx.publics;

import android.os.Handler;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;

/** New-user red packet countdown: posts MessageEvent(100) every second on the main looper. */
public class HBThread {
    private static final HBThread INSTANCE = new HBThread();
    private Handler handler;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (handler == null) return;
            EventBus.getDefault().post(new MessageEvent(100));
            if (handler != null) handler.postDelayed(this, 1000);
        }
    };

    public static HBThread newInstance() {
        return INSTANCE;
    }

    /** Idempotent: at most one tick stream runs (a repeat call only re-posts the pending tick). */
    public void startThread() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stopThread() {
        if (handler != null) handler.removeCallbacks(tick);
        handler = null;
    }
}
