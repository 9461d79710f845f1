/* Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface (a pull-to-refresh UI library not served by any registry): only the members this app calls. */
package com.scwang.smartrefresh.layout.api;

/** 刷新布局：收起刷新/加载状态，开关上拉加载。 */
public interface RefreshLayout {

    RefreshLayout finishRefresh();

    RefreshLayout finishLoadMore();

    RefreshLayout finishLoadMoreWithNoMoreData();

    RefreshLayout setEnableLoadMore(boolean enabled);
}
