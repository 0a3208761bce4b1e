/* Stand-in for the SmartRefreshLayout library (1.0.x API): the states the header hears. */
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing, ReleaseToLoad, Loading
}
