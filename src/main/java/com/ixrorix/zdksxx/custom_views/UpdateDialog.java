/*
 * A SimpleDialog announcing a new version from an UpdateEntity.ResultBean kept in the arguments.
 * The second button dismisses. The first disables itself and downloads the entity's url with the
 * shared OkHttp client into AppUtils.getApkFile. The callback runs on an OkHttp thread and reports
 * through done(), which posts to the main thread. On failure, done() shows an error and re-enables
 * the button. On success, it starts the install, first asking for the unknown-sources permission
 * on Android 8 and later.
 */
package com.ixrorix.zdksxx.custom_views;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.ixrorix.zdksxx.entity.UpdateEntity;
import com.ixrorix.zdksxx.utils.AppUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/** New version notice; "更新" downloads the APK and hands it to the installer. */
public class UpdateDialog extends SimpleDialog {
    private UpdateEntity.ResultBean mEntity;

    public static UpdateDialog newInstance(UpdateEntity.ResultBean entity) {
        UpdateDialog dialog = new UpdateDialog();
        Bundle args = new Bundle();
        args.putSerializable("entity", entity);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    protected void setUp() {
        // setUp runs from onCreateView, so mEntity is set before any click can reach onClick,
        // which relies on it.
        mEntity = (UpdateEntity.ResultBean) getArguments().getSerializable("entity");
        mText.setText("发现新版本 " + mEntity.getVersion() + "\n" + mEntity.getContent());
        mBtn1.setText("更新");
        mBtn2.setText("以后再说");
    }

    @Override
    public void onClick(View v) {
        if (v == mBtn2) {
            dismiss();
            return;
        }
        // Disabled so a second tap cannot start a parallel download into the same file.
        mBtn1.setEnabled(false);
        mText.setText("正在下载…");
        final File apk = AppUtils.getApkFile(getActivity());
        OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(mEntity.getUrl()).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        done(false);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        boolean ok = false;
                        // try-with-resources closes both streams on every path; FileOutputStream
                        // overwrites any earlier APK from its start.
                        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                            byte[] buf = new byte[8192];
                            int n;
                            // Copies in 8 KB chunks until read reports the end of the stream.
                            while ((n = in.read(buf)) > 0) {
                                out.write(buf, 0, n);
                            }
                            // Reached only when the whole body was copied without an IOException,
                            // and true then only for a 2xx status.
                            ok = response.isSuccessful();
                        } catch (IOException ignored) {
                        } finally {
                            response.close();
                        }
                        done(ok);
                    }
                });
    }

    private void done(final boolean ok) {
        // OkHttp calls back on a worker thread, and the views below may only be touched on the
        // main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                // The dialog may have been detached during the download; then nothing is touched.
                if (activity == null) {
                    return;
                }
                if (!ok) {
                    mText.setText("下载失败，请重试");
                    mBtn1.setEnabled(true);
                    return;
                }
                // From API 26 installing packages needs the user's per-app permission; without it
                // the settings page opens, and the request code routes the result back.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
                    // MainActivity.onActivityResult installs once the permission is granted.
                    activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + activity.getPackageName())), AppUtils.lINSTALL_PACKAGES_REQUEST_CODE);
                } else {
                    AppUtils.installAPKAction(activity);
                }
                // Allows state loss because this post may run after the activity has saved its
                // state.
                dismissAllowingStateLoss();
            }
        });
    }
}
