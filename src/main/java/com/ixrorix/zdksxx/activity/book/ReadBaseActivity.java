/*
 * Base activity for the reading screen. It offers navigation-bar change tracking, a loading-view
 * toggle, 200 ms slide and scale animations for showing and hiding views, status-bar flags, and
 * launch helpers that build intents through SkipActivityUtil. The visibility helpers skip null
 * views, and the animated ones skip views already in the target state, so repeated calls do
 * nothing.
 */
package com.ixrorix.zdksxx.activity.book;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.ixrorix.zdksxx.read.readview.BaseReadView;
import com.ixrorix.zdksxx.read.views.loadding.LoadingView;
import com.ixrorix.zdksxx.utils.SkipActivityUtil;
import com.ixrorix.zdksxx.utils.SystemUtils;

import java.util.Map;

/**
 * onCreate: mContext, setContentView(getLayoutId()), findView(). The subclass calls initBookData()/configViews()
 * itself once the book is known. onNavigationBarStatusChanged() runs when the navigation bar appears or goes,
 * only while a page view is in the window.
 */
public abstract class ReadBaseActivity extends AppCompatActivity {
    /**
     * Duration of every show and hide animation, in milliseconds.
     */
    private static final int ANIM_MS = 200;
    protected Context mContext;
    /**
     * Optional view for the status-bar flags. While null, decor() uses the window's decor view.
     */
    protected View decodeView;
    private LoadingView mLoadingView;
    /**
     * Last seen navigation-bar state, so only real changes go further.
     */
    private boolean mNavShow;

    public abstract int getLayoutId();

    public abstract void findView();

    public abstract void initBookData();

    public abstract void configViews();

    protected void onNavigationBarStatusChanged() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        findView();
        // Read before the listener is added, so a first layout pass that finds the same state does
        // not count as a change.
        mNavShow = SystemUtils.isNavigationBarShow(this);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                boolean show = SystemUtils.isNavigationBarShow(ReadBaseActivity.this);
                // Global layout fires on every layout pass; passes where the bar did not change
                // stop here.
                if (show == mNavShow) {
                    return;
                }
                // Updated even when no reader is present, so a later layout does not report the
                // same change twice.
                mNavShow = show; // a reader built later is built for the new state
                if (!isFinishing() && hasReader(findViewById(android.R.id.content))) {
                    // Posted rather than called directly, so the callback runs after this layout
                    // pass. isFinishing is checked again because the activity may begin finishing
                    // in between.
                    getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                onNavigationBarStatusChanged();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Depth-first search that returns true at the first BaseReadView. It returns false for a tree
     * without one, and also for a null view, since null is no instance of either type.
     */
    private static boolean hasReader(View v) {
        if (v instanceof BaseReadView) {
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (hasReader(g.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Until this is called, showDialog and hideDialog do nothing.
     */
    public void setLoadingView(LoadingView loadingView) {
        mLoadingView = loadingView;
    }

    public void showDialog() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideDialog() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Null entries are skipped, so callers may pass views that were not found.
     */
    public void gone(View... views) {
        for (View v : views) {
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }

    public boolean isVisible(View v) {
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    /** Shows v with the animation; nothing when already visible. */
    private void show(View v, Animation a) {
        if (v == null || isVisible(v)) {
            return;
        }
        // Made visible before the animation starts, so the view is drawn while it animates.
        v.setVisibility(View.VISIBLE);
        a.setDuration(ANIM_MS);
        v.startAnimation(a);
    }

    /** Hides v (GONE at once; the parent keeps drawing it until the animation ends); nothing when not visible. */
    private void hide(View v, Animation a) {
        if (v == null || !isVisible(v)) {
            return;
        }
        a.setDuration(ANIM_MS);
        v.startAnimation(a);
        v.setVisibility(View.GONE);
    }

    /**
     * Offsets are fractions of the view's own height. For example, slide(1, 0) starts one full
     * height below the view's place and ends in place.
     */
    private static Animation slide(float fromY, float toY) {
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
    }

    /**
     * Scales both axes together around the view's centre. scale(0, 1) grows from nothing to full
     * size.
     */
    private static Animation scale(float from, float to) {
        return new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    }

    /**
     * Slides in upward from one height below.
     */
    public void visibleWithUpAnim(View v) {
        show(v, slide(1, 0));
    }

    /**
     * Slides in downward from one height above.
     */
    public void visibleWithDownAnim(View v) {
        show(v, slide(-1, 0));
    }

    public void visibleWithScaleAnim(View v) {
        show(v, scale(0, 1));
    }

    /**
     * Slides out upward, ending one height above.
     */
    public void goneWithUpAnim(View v) {
        hide(v, slide(0, -1));
    }

    /**
     * Slides out downward, ending one height below.
     */
    public void goneWithDownAnim(View v) {
        hide(v, slide(0, 1));
    }

    public void goneWithScaleAnim(View v) {
        hide(v, scale(1, 0));
    }

    private View decor() {
        return decodeView != null ? decodeView : getWindow().getDecorView();
    }

    /** The page lies under the status bar in both states, so hiding or showing it moves nothing. */
    public void hideStatusBar() {
        decor().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    public void showStatusBar() {
        // Keeps hideStatusBar's two layout flags and drops only FULLSCREEN, so the bar reappears
        // over the page.
        decor().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public void DoSkipToActivityByClass(Class<?> cls) {
        // Passes no extras map.
        startActivity(SkipActivityUtil.getIntent(this, cls, null));
    }

    public void DoSkipToActivityByClass(Class<?> cls, Map<String, Object> map) {
        startActivity(SkipActivityUtil.getIntent(this, cls, map));
    }

    public void DoSkipToActivityByClassWithResult(Class<?> cls, Map<String, Object> map, int requestCode) {
        // The result reaches this activity's onActivityResult with the given requestCode.
        startActivityForResult(SkipActivityUtil.getIntent(this, cls, map), requestCode);
    }
}
