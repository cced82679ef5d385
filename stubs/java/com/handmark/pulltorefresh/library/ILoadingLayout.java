// Stand-in for the PullToRefresh library's loading-header text interface (getLoadingLayoutProxy()).
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {
    void setLastUpdatedLabel(CharSequence label);
}
