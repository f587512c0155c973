/*
 * Stand-in for the TwinklingRefreshLayout library (com.lcodecore.tkrefreshlayout), which no
 * registry serves. Only the members the app calls, handed on to the support library's
 * SwipeRefreshLayout: pulling the list down calls the listener, finishRefreshing hides the spinner.
 */
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class TwinklingRefreshLayout extends SwipeRefreshLayout {

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(final RefreshListenerAdapter listener) {
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(TwinklingRefreshLayout.this);
            }
        });
    }

    /**
     * SwipeRefreshLayout has no pull-up gesture, so loading more is never offered; the app only
     * ever turns it off.
     */
    public void setEnableLoadmore(boolean enable) {
    }

    public void finishRefreshing() {
        setRefreshing(false);
    }
}
