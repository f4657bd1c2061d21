/*
 * Collects app-wide helpers: version lookup, installing a downloaded update, vibration, fullscreen
 * toggling and status bar icon color. The install path streams the cached APK into a
 * PackageInstaller session, registers a receiver for the session's status broadcast, and commits
 * with a PendingIntent aimed at that receiver, so the outcome arrives asynchronously.
 */
package com.ixrorix.zdksxx.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class AppUtils {
    /** Request code for the "install unknown apps" settings page (Android O+). */
    public static final int lINSTALL_PACKAGES_REQUEST_CODE = 10086;
    private static final String ACTION_INSTALL_STATUS = "com.ixrorix.zdksxx.INSTALL_STATUS";

    public static int getVersionCode(Context context) {
        try {
            // Any exception from the package lookup yields 0 instead of propagating.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** Where UpdateDialog saves the downloaded APK. */
    public static File getApkFile(Context context) {
        return new File(context.getApplicationContext().getCacheDir(), "update.apk");
    }

    /** Hands the downloaded APK to the package installer; the system asks the user to confirm. */
    public static void installAPKAction(Activity activity) {
        File apk = getApkFile(activity);
        if (!apk.isFile()) {
            ToastUtils.showToast("安装包不存在");
            return;
        }
        // The receiver and PendingIntent use the application context so they are not tied to the
        // activity's lifecycle while the installer runs.
        final Context app = activity.getApplicationContext();
        try {
            PackageInstaller installer = app.getPackageManager().getPackageInstaller();
            // The session id doubles as the PendingIntent request code below, so separate installs
            // get distinct PendingIntents.
            int id = installer.createSession(new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL));
            try (PackageInstaller.Session session = installer.openSession(id);
                 InputStream in = new FileInputStream(apk)) {
                // The APK's length is declared up front; fsync flushes the written bytes to the
                // session before commit.
                try (OutputStream out = session.openWrite("update.apk", 0, apk.length())) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    session.fsync(out);
                }
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent i) {
                        int status = i.getIntExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE);
                        Intent confirm = i.getParcelableExtra(Intent.EXTRA_INTENT);
                        // A pending-user-action status carries the system's confirmation intent,
                        // which is started as a new task; the receiver stays registered to get the
                        // final status that follows.
                        if (status == PackageInstaller.STATUS_PENDING_USER_ACTION && confirm != null) {
                            c.startActivity(confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            return;
                        }
                        // Any other status is final, so the receiver unregisters itself; only a
                        // non-success status shows the failure toast.
                        c.unregisterReceiver(this);
                        if (status != PackageInstaller.STATUS_SUCCESS) {
                            ToastUtils.showToast("安装失败");
                        }
                    }
                };
                IntentFilter filter = new IntentFilter(ACTION_INSTALL_STATUS);
                // From API 33 a runtime receiver must state whether it is exported; not exported
                // keeps other apps' broadcasts out.
                if (Build.VERSION.SDK_INT >= 33) {
                    app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    app.registerReceiver(receiver, filter);
                }
                // From API 31 mutability must be stated; it is mutable so the installer can add
                // its status extras to the broadcast intent.
                int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
                PendingIntent pi = PendingIntent.getBroadcast(app, id,
                        new Intent(ACTION_INSTALL_STATUS).setPackage(app.getPackageName()), flags);
                session.commit(pi.getIntentSender());
            }
        } catch (Exception e) {
            // A failure in session creation, copying or commit lands here with a log line and the
            // failure toast.
            LogUtils.e("install " + e);
            ToastUtils.showToast("安装失败");
        }
    }

    public static void Vibrate(Activity activity, long milliseconds) {
        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(milliseconds);
        }
    }

    public static void fullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void notFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Dark status bar icons (dark = true) where the platform has them (M+); false when it cannot. */
    public static boolean setMiuiStatusBarDarkMode(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // Only the light-status-bar bit is set or cleared, so other system UI flags are kept; dark
        // = true sets it and the icons draw dark.
        decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        return true;
    }
}
