// Stand-in for SmartRefreshLayout's SpinnerStyle.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Scale
}
