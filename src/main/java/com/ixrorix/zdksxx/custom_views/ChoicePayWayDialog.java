/*
 * A TwoChoiceDialog for the pay method that reports 7 for the first button and 8 for the second to
 * OnPayWayListener.
 */
package com.ixrorix.zdksxx.custom_views;

/** Pay way for the 5-yuan pack: WeChat = 7, Alipay = 8. One shared instance. */
public class ChoicePayWayDialog extends TwoChoiceDialog {
    /**
     * newInstance returns this one object every time, so a listener set by a later caller replaces
     * the earlier caller's listener.
     */
    private static ChoicePayWayDialog sInstance;
    private OnPayWayListener mListener;

    public interface OnPayWayListener {
        void type(int pay_type);
    }

    public static synchronized ChoicePayWayDialog newInstance() {
        if (sInstance == null) sInstance = new ChoicePayWayDialog();
        return sInstance;
    }

    public void setPayWayListener(OnPayWayListener listener) {
        mListener = listener;
    }

    @Override
    protected String[] texts() {
        return new String[]{"选择支付方式", "微信支付", "支付宝支付"};
    }

    @Override
    protected void choose(boolean ok) {
        // Only the first button gives 7; the other button gives 8.
        if (mListener != null) mListener.type(ok ? 7 : 8);
    }
}
