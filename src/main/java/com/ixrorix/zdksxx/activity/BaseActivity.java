/*
 * Base for the app's screens. onCreate builds a shared progress dialog, then calls the subclass's
 * setup hooks. onResume raises isResume before calling doSomethingOnResume, so the hook already
 * sees the screen as resumed. onDestroy dismisses the dialog if it is showing and unregisters the
 * activity from the default EventBus if it is registered. Because of this, subclasses may register
 * for events without unregistering them.
 */
package com.ixrorix.zdksxx.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrorix.zdksxx.R;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.SoftReference;

/**
 * onCreate runs setRootView() then doSomethingOnCreate(). initRootView(layout) puts the layout under a title bar
 * (its text follows setTitle) and behind a loading view until showRootView().
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Created before setRootView runs, so subclasses can show it from any of their hooks.
     */
    public ProgressDialog progressDialog;
    /**
     * True from onResume until onPause.
     */
    public boolean isResume;
    /**
     * Backs getSoftReferenceContext and getSoftReferenceActivity. Both may return null once the
     * reference has been cleared.
     */
    private SoftReference<BaseActivity> mReference;
    /**
     * Null until initRootView runs; showRootView checks for this.
     */
    private View mContent;

    public abstract void setRootView();

    public abstract void doSomethingOnCreate();

    public void doSomethingOnResume() {
    }

    public abstract void reLoadData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReference = new SoftReference<>(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍候…");
        setRootView();
        doSomethingOnCreate();
    }

    public void initRootView(int layoutRes) {
        setContentView(R.layout.base_frame);
        ViewGroup container = (ViewGroup) findViewById(R.id.base_container);
        // Inflated with the container as parent so its layout params are built, but added by hand
        // at index 0. That places it before the frame's own children, such as the loading view.
        mContent = getLayoutInflater().inflate(layoutRes, container, false);
        mContent.setVisibility(View.INVISIBLE);
        container.addView(mContent, 0);
        ((TextView) findViewById(R.id.base_title)).setText(getTitle());
        findViewById(R.id.base_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void showRootView() {
        // Does nothing on screens that never called initRootView.
        if (mContent != null) {
            mContent.setVisibility(View.VISIBLE);
            findViewById(R.id.base_loading).setVisibility(View.GONE);
        }
    }

    public void isShowActionBar(boolean show) {
        View bar = findViewById(R.id.base_title_bar);
        if (bar != null) {
            bar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        TextView tv = (TextView) findViewById(R.id.base_title);
        if (tv != null) {
            tv.setText(title);
        }
    }

    public Context getSoftReferenceContext() {
        return mReference.get();
    }

    public Activity getSoftReferenceActivity() {
        return mReference.get();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        doSomethingOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    protected void onDestroy() {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Checked first so activities that never registered are left alone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
