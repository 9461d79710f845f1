/* Stand-in for SmartRefreshLayout 1.x's SmartRefreshLayout (a pull-to-refresh UI library not served by any registry):
   only the members this app calls, plus autoRefresh()/autoLoadMore() to start a refresh or load-more from code.
   A vertical layout holding the list: pulling down at the top of the list (or autoRefresh) shows the header and calls
   the OnRefreshListener; pulling up at the bottom (or autoLoadMore), if load-more is enabled, calls the
   OnLoadMoreListener; finishRefresh / finishLoadMore end those states. */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Extends LinearLayout and puts the header above the list as an ordinary child, while the
 * library's SmartRefreshLayout extends ViewGroup, takes a RefreshHeader and moves the content with
 * the finger while it is dragged; here the list never moves and only the header's visibility
 * changes.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private View header;
    private boolean enableLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;

    private final int touchSlop;
    private final float triggerDistance;
    private float downY;
    private int pullDirection; // 1 下拉，-1 上拉，0 未拖动

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 64 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    /** 设置头部视图（放在最上面，刷新时显示）。 */
    public SmartRefreshLayout setRefreshHeader(View headerView) {
        if (header != null) {
            removeView(header);
        }
        header = headerView;
        if (header != null) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            addView(header, 0, lp);
            header.setVisibility(refreshing ? VISIBLE : GONE);
        }
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    /** 从代码开始一次刷新（正在刷新或加载时不做）。 */
    public boolean autoRefresh() {
        if (refreshing || loading) {
            return false;
        }
        refreshing = true;
        noMoreData = false;
        if (header != null) {
            header.setVisibility(VISIBLE);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
        return true;
    }

    /** 从代码开始一次加载更多（未开启、没有更多数据、正在刷新或加载时不做）。 */
    public boolean autoLoadMore() {
        if (!enableLoadMore || noMoreData || refreshing || loading) {
            return false;
        }
        loading = true;
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore(this);
        }
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        refreshing = false;
        if (header != null) {
            header.setVisibility(GONE);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        loading = false;
        return this;
    }

    /** 结束加载，并记下已没有更多数据（下一次刷新时清除）。 */
    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
        return this;
    }

    /** 列表内容：头部以外的第一个子视图。 */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            if (c != header) {
                return c;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                View c = content();
                if (dy > touchSlop && (c == null || !c.canScrollVertically(-1)) && !refreshing && !loading) {
                    pullDirection = 1;
                    return true;
                }
                if (dy < -touchSlop && enableLoadMore && !noMoreData && (c == null || !c.canScrollVertically(1))
                        && !refreshing && !loading) {
                    pullDirection = -1;
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (pullDirection == 0) {
                    if (dy > touchSlop) pullDirection = 1;
                    else if (dy < -touchSlop) pullDirection = -1;
                }
                if (pullDirection == 1 && header != null && !refreshing) {
                    header.setVisibility(dy > triggerDistance / 2 ? VISIBLE : GONE);
                }
                return true;
            case MotionEvent.ACTION_UP:
                float total = ev.getY() - downY;
                int dir = pullDirection;
                pullDirection = 0;
                if (dir == 1 && total >= triggerDistance) {
                    autoRefresh();
                } else if (dir == -1 && -total >= triggerDistance) {
                    autoLoadMore();
                } else if (header != null && !refreshing) {
                    header.setVisibility(GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                pullDirection = 0;
                if (header != null && !refreshing) {
                    header.setVisibility(GONE);
                }
                return true;
            default:
                return true;
        }
    }
}
