// Stand-in for the twinkling refresh layout library: the refresh listener (only onRefresh is used).
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }
}
