/*
 * The discovery tab: a plain page whose title text is set in initAllViews, with no data to load.
 */
package com.ixrorix.zdksxx.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrorix.zdksxx.R;

/** 发现: a plain page with its title. */
public class Tab_4_Fragment extends BaseFragment {

    public static Tab_4_Fragment newInstance() {
        return new Tab_4_Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setContextView(R.layout.plain_page);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void initAllViews() {
        ((TextView) rootView.findViewById(R.id.plain_title)).setText("发现");
        // With nothing to load, the frame goes straight to content, both now and when the view is
        // re-created.
        isFirstLoadData = false;
        showRootView();
    }

    @Override
    public void reLoadData() {
    }
}
