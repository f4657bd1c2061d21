/*
 * A ViewPager that ignores touch after setScroll(false). Both interception and its own touch
 * handling then return false, so children still get touches and swiping stops, while
 * setCurrentItem changes pages as before.
 */
package com.ixrorix.zdksxx.custom_views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A ViewPager whose swiping can be switched off; setCurrentItem still works. */
public class CustomScrollViewPager extends ViewPager {
    private boolean mScroll = true;

    public CustomScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        mScroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With mScroll false the && short-circuits, so super never runs and the pager begins no
        // drag.
        return mScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScroll && super.onTouchEvent(ev);
    }
}
