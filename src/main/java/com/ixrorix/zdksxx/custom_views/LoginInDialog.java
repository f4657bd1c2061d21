/*
 * A SimpleDialog with two login buttons. A click dismisses first and then passes 1 for the first
 * button or 3 for the second to OnLoginListener. OnDismissListener.miss() runs on every dismissal,
 * including closing without a choice; JoinBookCaseDialog uses the same interface.
 */
package com.ixrorix.zdksxx.custom_views;

import android.content.DialogInterface;
import android.view.View;

/** Login choice: QQ = 1, WeChat = 3. */
public class LoginInDialog extends SimpleDialog {
    private OnLoginListener mLoginListener;
    private OnDismissListener mDismissListener;

    public static LoginInDialog newInstance() {
        return new LoginInDialog();
    }

    public void setOnLoginListener(OnLoginListener listener) {
        mLoginListener = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    @Override
    protected void setUp() {
        mText.setText("登录后书架和书币随时同步");
        mBtn1.setText("QQ登录");
        mBtn2.setText("微信登录");
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the callback means the listener can open the next screen without this
        // dialog staying on top; a click therefore also ends in miss().
        dismiss();
        if (mLoginListener != null) {
            // Only the first button gives 1; any other view, which here is the second button,
            // gives 3.
            mLoginListener.login(v == mBtn1 ? 1 : 3);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mDismissListener != null) {
            mDismissListener.miss();
        }
    }

    public interface OnLoginListener {
        void login(int i);
    }

    public interface OnDismissListener {
        void miss();
    }
}
