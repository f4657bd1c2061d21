// Stand-in for the twinkling refresh layout library: pull-to-refresh handed on to the support SwipeRefreshLayout.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class TwinklingRefreshLayout extends SwipeRefreshLayout {
    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // This stand-in offers no load-more, so there is nothing to switch.
    public void setEnableLoadmore(boolean enable) {
    }

    public void setOnRefreshListener(final RefreshListenerAdapter listener) {
        super.setOnRefreshListener(listener == null ? null : new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(TwinklingRefreshLayout.this);
            }
        });
    }

    public void finishRefreshing() {
        setRefreshing(false);
    }
}
