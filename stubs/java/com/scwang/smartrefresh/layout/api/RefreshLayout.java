/* Stand-in for the SmartRefreshLayout library (1.0.x API): the refresh layout as the app calls it. */
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    void setRefreshHeader(RefreshHeader header);

    void setOnRefreshListener(OnRefreshListener listener);

    boolean isRefreshing();

    void finishRefresh();

    void autoRefresh();
}
