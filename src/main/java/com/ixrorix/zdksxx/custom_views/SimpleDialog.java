package com.ixrorix.zdksxx.custom_views;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorix.zdksxx.R;

/** dialog_simple: a text, an optional picture and two buttons; subclasses fill them in setUp(). */
public abstract class SimpleDialog extends DialogFragment implements View.OnClickListener {
    private boolean shown;
    protected TextView mText;
    protected ImageView mPic;
    protected Button mBtn1;
    protected Button mBtn2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.dialog_simple, container, false);
        mText = (TextView) view.findViewById(R.id.dialog_text);
        mPic = (ImageView) view.findViewById(R.id.dialog_pic);
        mBtn1 = (Button) view.findViewById(R.id.dialog_btn1);
        mBtn2 = (Button) view.findViewById(R.id.dialog_btn2);
        mBtn1.setOnClickListener(this);
        mBtn2.setOnClickListener(this);
        setUp();
        return view;
    }

    protected abstract void setUp();

    /** Callers may show the same instance again (a shown one stays as it is), also from a network answer in the background. */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (shown || isAdded()) return;
        shown = true;
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    /** Safe when not shown. */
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
