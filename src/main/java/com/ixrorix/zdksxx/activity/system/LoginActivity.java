/*
 * Login screen that asks the Umeng share SDK for the user's QQ or WeChat profile and passes the
 * returned fields to PublicApiUtils.loginByThirdParty. It registers on the default EventBus, and
 * BaseActivity unregisters it on destroy. It leaves when event 41004 arrives while a user is
 * logged in. Unless it was opened to return to its caller, it first brings MainActivity to the
 * top.
 */
package com.ixrorix.zdksxx.activity.system;

import android.content.Intent;
import android.view.View;

import com.ixrorix.zdksxx.R;
import com.ixrorix.zdksxx.activity.BaseActivity;
import com.ixrorix.zdksxx.activity.MainActivity;
import com.ixrorix.zdksxx.publics.Constants;
import com.ixrorix.zdksxx.publics.MessageEvent;
import com.ixrorix.zdksxx.publics.PublicApiUtils;
import com.ixrorix.zdksxx.utils.ToastUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Map;

/** QQ (cid 1) / WeChat (cid 3) sign-in. Opened after PublicApiUtils.IsOnBackPressed() it just finishes once logged in. */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read once at creation. It decides both the last login argument and where onEvent goes.
     */
    private boolean mBackToCaller;
    /**
     * Platform code for the sign-in in progress. onClick sets it before the SDK call, and
     * onComplete reads it.
     */
    private int mCid;

    private final UMAuthListener mAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // WeChat supplies unionid; for QQ, the uid value is sent in its place.
            String unionid = platform == SHARE_MEDIA.WEIXIN ? data.get("unionid") : data.get("uid");
            // Back to the caller quietly: a 41004 would make the reader resume a purchase nobody started.
            PublicApiUtils.loginByThirdParty(LoginActivity.this, mCid, data.get("openid"), unionid,
                    data.get("screen_name"), data.get("profile_image_url"), mBackToCaller, !mBackToCaller);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Dismisses the dialog that onClick showed. The user stays here and can try again.
            progressDialog.dismiss();
            ToastUtils.showToast("授权失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            progressDialog.dismiss();
            ToastUtils.showToast("取消授权");
        }
    };

    @Override
    public void setRootView() {
        initRootView(R.layout.activity_login);
        // Registered during setRootView, so events can already arrive while doSomethingOnCreate
        // runs.
        EventBus.getDefault().register(this);
    }

    @Override
    public void doSomethingOnCreate() {
        setTitle("登录");
        mBackToCaller = PublicApiUtils.consumeOnBackPressed();
        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_wx).setOnClickListener(this);
        showRootView();
    }

    @Override
    public void onClick(View v) {
        boolean qq = v.getId() == R.id.login_qq;
        mCid = qq ? 1 : 3;
        // The dialog stays up until the auth listener's error or cancel callback, or until this
        // screen is destroyed.
        progressDialog.show();
        UMShareAPI.get(this).getPlatformInfo(this, qq ? SHARE_MEDIA.QQ : SHARE_MEDIA.WEIXIN, mAuthListener);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Ignored unless the event is 41004, the user is logged in and the screen is not
        // finishing, so a duplicate event after finish does nothing.
        if (event.getMessage() != 41004 || !Constants.isLogin() || isFinishing()) return;
        if (!mBackToCaller) {
            // CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and closes the activities
            // above it, instead of stacking a new one.
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the Umeng SDK can complete the authorization it started in onClick.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void reLoadData() {
    }
}
