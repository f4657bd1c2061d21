/*
 * A TwoChoiceDialog with two states picked by the "received" argument. texts() chooses the message
 * and labels, and choose() calls open() or user_now() on the listener. Only the first button
 * triggers a callback; the second just closes.
 */
package com.ixrorix.zdksxx.custom_views;

import android.os.Bundle;

/** New-user red packet: false = just granted ("open"), true = already open ("use now": the 5-yuan pack). */
public class NewUserHBDialog extends TwoChoiceDialog {
    private OnOpenListener mListener;

    public interface OnOpenListener {
        void open();

        void user_now();
    }

    public static NewUserHBDialog newInstance(boolean received) {
        NewUserHBDialog d = new NewUserHBDialog();
        Bundle b = new Bundle();
        b.putBoolean("received", received);
        d.setArguments(b);
        return d;
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mListener = listener;
    }

    private boolean received() {
        // Missing arguments count as false, which gives the not-yet-opened state.
        return getArguments() != null && getArguments().getBoolean("received");
    }

    @Override
    protected String[] texts() {
        return received() ? new String[]{"新手专享：5元得500书币，限时10分钟", "立即使用", "稍后再说"}
                : new String[]{"恭喜获得新手红包！", "拆开红包", "关闭"};
    }

    @Override
    protected void choose(boolean ok) {
        // A cancel, or a missing listener, ends here; TwoChoiceDialog.onClick has already
        // dismissed the dialog.
        if (!ok || mListener == null) return;
        if (received()) mListener.user_now();
        else mListener.open();
    }
}
