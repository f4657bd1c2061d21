package com.ixrorix.zdksxx.custom_views;

import android.view.View;

/** A message with two buttons: texts() fills them, choose(ok) answers the click. */
public abstract class TwoChoiceDialog extends SimpleDialog {

    /** {message, ok text, cancel text} */
    protected abstract String[] texts();

    protected abstract void choose(boolean ok);

    @Override
    protected void setUp() {
        String[] t = texts();
        mText.setText(t[0]);
        mBtn1.setText(t[1]);
        mBtn2.setText(t[2]);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        choose(v == mBtn1);
    }
}
