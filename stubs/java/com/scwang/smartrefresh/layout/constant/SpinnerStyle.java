/* Stand-in for the SmartRefreshLayout library (1.0.x API): the header's spinner style (the app returns none). */
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
}
