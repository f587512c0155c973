/*
 * Stand-in for the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout), which no
 * registry serves: the refresh callback the app overrides.
 */
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    public abstract void onRefresh(TwinklingRefreshLayout refreshLayout);
}
