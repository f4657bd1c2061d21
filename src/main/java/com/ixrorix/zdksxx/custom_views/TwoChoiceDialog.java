package com.ixrorix.zdksxx.custom_views;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrorix.zdksxx.R;

/** A message with two buttons (layout dialog_reader); show() and dismiss() are safe to repeat. */
public abstract class TwoChoiceDialog extends DialogFragment implements View.OnClickListener {
    private boolean shown;

    /** {message, ok text, cancel text} */
    protected abstract String[] texts();

    protected abstract void choose(boolean ok);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_reader, container, false);
        String[] t = texts();
        int[] ids = {R.id.dialog_title, R.id.dialog_ok, R.id.dialog_cancel};
        for (int i = 0; i < ids.length; i++) {
            TextView tv = (TextView) v.findViewById(ids[i]);
            tv.setText(t[i]);
            if (i > 0) tv.setOnClickListener(this);
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        choose(v.getId() == R.id.dialog_ok);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (shown || isAdded()) return;
        shown = true;
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public void dismiss() {
        if (isAdded()) dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        shown = false;
    }
}
