/* Stand-in for the SmartRefreshLayout library (1.0.x API): what the layout offers its header. */
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
    void requestDrawBackgoundForHeader(int backgroundColor);
}
