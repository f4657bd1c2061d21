package com.ixrorix.zdksxx.custom_views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixrorix.zdksxx.activity.system.LoginActivity;
import com.ixrorix.zdksxx.publics.PublicApiUtils;

/** The token expired: drop the login (memory and saved user) and offer LoginActivity. One shared instance. */
public class ReLoginDialog extends TwoChoiceDialog {
    private static ReLoginDialog sInstance;

    public static synchronized ReLoginDialog newInstance() {
        if (sInstance == null) sInstance = new ReLoginDialog();
        return sInstance;
    }

    @Override
    protected String[] texts() {
        return new String[]{"登录已失效，请重新登录", "重新登录", "取消"};
    }

    @Override
    protected void choose(boolean ok) {
        Activity activity = getActivity();
        if (ok && activity != null) {
            PublicApiUtils.IsOnBackPressed();
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        PublicApiUtils.logout(); // however it closes, the old token is dead
    }
}
