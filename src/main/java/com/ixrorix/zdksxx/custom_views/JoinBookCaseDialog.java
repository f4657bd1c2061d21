/*
 * A TwoChoiceDialog asking whether to add the book to the shelf; the first button reports true and
 * the second false to OnAddBookCaseListener. It reuses LoginInDialog's OnDismissListener, whose
 * miss() runs on every dismissal, also when the dialog closes without a choice.
 */
package com.ixrorix.zdksxx.custom_views;

import android.content.DialogInterface;

/** Asked when leaving the reader: add the book to the shelf or not. */
public class JoinBookCaseDialog extends TwoChoiceDialog {
    private OnAddBookCaseListener mListener;
    private LoginInDialog.OnDismissListener mDismissListener;

    public interface OnAddBookCaseListener {
        void isAdd(boolean isJoin);
    }

    public void setOnAddBookCaseListener(OnAddBookCaseListener listener) {
        mListener = listener;
    }

    public void setOnDismissListener(LoginInDialog.OnDismissListener listener) {
        mDismissListener = listener;
    }

    @Override
    protected String[] texts() {
        return new String[]{"喜欢这本书就加入书架吧", "加入书架", "暂不加入"};
    }

    @Override
    protected void choose(boolean ok) {
        if (mListener != null) mListener.isAdd(ok);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super runs first so SimpleDialog clears its shown flag before the callback, and the
        // listener can then show this dialog again.
        super.onDismiss(dialog);
        if (mDismissListener != null) mDismissListener.miss();
    }
}
