/*
 * The profile tab: a plain page that marks the current system message as seen each time it becomes
 * visible, and again when 51002 arrives while it is on screen. Marking saves the message id from
 * Constants.systemNotifyEntity under a local key and asks MainActivity to hide its badge number 4.
 */
package com.ixrorix.zdksxx.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrorix.zdksxx.R;
import com.ixrorix.zdksxx.activity.MainActivity;
import com.ixrorix.zdksxx.entity.SystemNotifyEntity;
import com.ixrorix.zdksxx.publics.Constants;
import com.ixrorix.zdksxx.publics.MessageEvent;
import com.ixrorix.zdksxx.utils.SharedPreferencesUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** 我的: a plain page; being shown marks the current system message as seen. */
public class Tab_5_Fragment extends BaseFragment {

    public static Tab_5_Fragment newInstance() {
        return new Tab_5_Fragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment life, from onCreate to onDestroy, so 51002 is heard
        // even while another tab is shown; onEvent filters those cases out.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContextView(R.layout.plain_page);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initAllViews() {
        ((TextView) rootView.findViewById(R.id.plain_title)).setText("我的");
        // Nothing to load, so the content shows at once.
        isFirstLoadData = false;
        showRootView();
    }

    @Override
    protected void onVisible() {
        // Does not use views, so it is harmless when the pager calls it before onCreateView.
        SystemNotifyEntity notify = Constants.systemNotifyEntity;
        // Each level of the notice can be null; with no message id nothing is saved, but the badge
        // is still hidden below.
        if (notify != null && notify.getResult() != null && notify.getResult().getSystemmessage() != null) {
            // Saves the id under "local_system_massage_id", spelled as in the code; reading the id
            // back needs exactly this key.
            SharedPreferencesUtil.getLocalInstance().putString("local_system_massage_id",
                    notify.getResult().getSystemmessage().getId());
        }
        // Only a MainActivity host has a badge to clear; any other host skips this step.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hideMsg(4);
        }
    }

    /** 51002: a new system message arrived; seen at once while this page is shown. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // isVisible alone can stay true while the app is in the background, so isResumed() also
        // has to hold; otherwise the message stays unseen until the tab is shown again.
        if (event.getMessage() == 51002 && isVisible && isResumed()) {
            onVisible();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void reLoadData() {
    }
}
