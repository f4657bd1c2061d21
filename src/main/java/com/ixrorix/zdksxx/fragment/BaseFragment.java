/*
 * Base page for the app's fragments. Each page wraps its own layout in a shared frame that holds a
 * content area, a loading view and an empty view. onCreateView inflates the frame, puts the
 * subclass layout inside, runs initAllViews, and then reports visibility through onVisible.
 * Subclasses must call setContextView before super.onCreateView. The protected flags let them
 * decide when to load.
 */
package com.ixrorix.zdksxx.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixrorix.zdksxx.R;

/**
 * Lazy loading: onVisible()/onInvisible() follow the user-visible hint; subclasses load when
 * isPrepared && isVisible && isFirstLoadData. The root shows loading until showRootView(); the empty notice
 * lies over the content (tap = reLoadData()).
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Null until onCreateView runs, which is why state() checks it.
     */
    protected View rootView;
    protected boolean isPrepared;
    protected boolean isVisible;
    /**
     * Stays true until a subclass sets it to false after its first load. After that a re-created
     * view shows its content straight away.
     */
    protected boolean isFirstLoadData = true;
    /**
     * Zero until setContextView is called, and inflating a zero resource fails. Each subclass
     * shown sets it at the top of its onCreateView.
     */
    private int mLayoutRes;

    public void setContextView(int layoutRes) {
        mLayoutRes = layoutRes;
    }

    protected abstract void initAllViews();

    public abstract void reLoadData();

    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.base_fragment, container, false);
        // attachToRoot is true, so the subclass layout becomes a child of the content container;
        // the frame's own views stay in place.
        inflater.inflate(mLayoutRes, (ViewGroup) rootView.findViewById(R.id.base_fragment_content), true);
        rootView.findViewById(R.id.base_fragment_empty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reLoadData();
            }
        });
        // Runs with rootView already set but before isPrepared is true, so a load started from
        // onVisible can tell whether the views exist yet.
        initAllViews();
        if (!isFirstLoadData) {
            showRootView(); // view re-created after the data was loaded once
        }
        isPrepared = true;
        // Covers the case where the visible hint was set before the view existed: onVisible runs
        // again now that the view is ready.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    /**
     * Each argument is a View visibility constant for the content, loading and empty views, in
     * that order.
     */
    private void state(int content, int loading, int empty) {
        if (rootView != null) {
            rootView.findViewById(R.id.base_fragment_content).setVisibility(content);
            rootView.findViewById(R.id.base_fragment_loading).setVisibility(loading);
            rootView.findViewById(R.id.base_fragment_empty).setVisibility(empty);
        }
    }

    public void showRootView() {
        state(View.VISIBLE, View.GONE, View.GONE);
    }

    public void showLoadView() {
        // The content is INVISIBLE, not GONE, so it keeps its size while the loading view is
        // shown.
        state(View.INVISIBLE, View.VISIBLE, View.GONE);
    }

    public void showEmptyView() {
        // The content stays VISIBLE and the empty view is drawn over it.
        state(View.VISIBLE, View.GONE, View.VISIBLE);
    }

    /**
     * Just returns getContext(), which is null while the fragment is detached.
     */
    public Context getSoftReferenceContext() {
        return getContext();
    }

    /**
     * Just returns getActivity(), which is null while the fragment is detached.
     */
    public FragmentActivity getReferenceActivity() {
        return getActivity();
    }
}
