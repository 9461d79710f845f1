/*
 * ListView with a pull-down refresh header and a load-more footer. onTouchEvent moves the header
 * through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING by changing its top padding,
 * and calls onRefresh on a release past the header height. onScrollStateChanged shows the footer
 * and calls onLoadMore when scrolling stops at the end. state and isLoadingMore block a second
 * refresh or load until completeRefresh or completeLoadMore resets them, and the list forwards
 * every scroll event to any listener set from outside.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 构造时总是加入一个刷新头（header），所以 getHeaderViewsCount() 恒为 1；加载尾（footer）只在可加载更多时加入，
 * 条目点击的 position 需要减 getHeaderViewsCount()（和 getFooterViewsCount()）。
 * 两个功能默认关闭，用 setRefreshableAndLoadMoreable 打开；刷新/加载完成后调用 completeRefresh / completeLoadMore。
 */
public class DragListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * 下拉刷新和加载更多的回调
     */
    public interface onRefreshAndLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Only DONE and REFRESHING fix the header padding; the two pull states take it from the finger
     * distance.
     */
    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;
    /** 手指移动距离与头部拉出距离的比例 */
    private static final int RATIO = 3;

    private LinearLayout headView;
    private TextView headText;
    private ProgressBar headProgress;
    private int headHeight;

    private LinearLayout footView;
    private LinearLayout footContent;

    private boolean refreshable = false;
    private boolean loadMoreable = false;
    private boolean isLoadingMore = false;
    private int state = DONE;
    /**
     * isRecord marks that startY was captured at the list top for this gesture; dy is measured
     * from startY.
     */
    private boolean isRecord = false;
    private float startY;

    private onRefreshAndLoadMoreListener listener;
    private OnScrollListener outScrollListener;

    public DragListView(Context context) {
        super(context);
        init(context);
    }

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        // Header content height in pixels, e.g. 150 px at density 3; it is also the reduced pull
        // distance that reaches RELEASE_TO_REFRESH.
        headHeight = dp(50);

        // 刷新头：外层高度随内容，内层固定高度，用负的上边距隐藏
        headView = new LinearLayout(context);
        headView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout headContent = new LinearLayout(context);
        headContent.setOrientation(LinearLayout.HORIZONTAL);
        headContent.setGravity(Gravity.CENTER);
        headProgress = new ProgressBar(context);
        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(dp(24), dp(24));
        pp.rightMargin = dp(8);
        headContent.addView(headProgress, pp);
        headText = new TextView(context);
        headText.setTextColor(Color.GRAY);
        headText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        headContent.addView(headText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        headView.addView(headContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, headHeight));
        headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        // A top padding of minus the content height pushes the whole header out of sight while
        // idle.
        setHeadPadding(-headHeight);
        // Added as not selectable, so the header is disabled in the adapter and does not act as a
        // clickable row.
        addHeaderView(headView, null, false);

        // 加载尾：外层容器常驻，内层内容在加载时才显示
        footView = new LinearLayout(context);
        footView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        footContent = new LinearLayout(context);
        footContent.setOrientation(LinearLayout.HORIZONTAL);
        footContent.setGravity(Gravity.CENTER);
        ProgressBar fp = new ProgressBar(context);
        LinearLayout.LayoutParams fpp = new LinearLayout.LayoutParams(dp(20), dp(20));
        fpp.rightMargin = dp(8);
        footContent.addView(fp, fpp);
        TextView footText = new TextView(context);
        footText.setText("正在加载...");
        footText.setTextColor(Color.GRAY);
        footText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        footContent.addView(footText);
        footView.addView(footContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(45)));
        // The footer is only built here; setRefreshableAndLoadMoreable attaches it, and its
        // content stays gone until a load starts.
        footContent.setVisibility(View.GONE);

        // Calls super directly because this class's setOnScrollListener only records an outside
        // listener.
        super.setOnScrollListener(this);
        changeHeadState(DONE);
    }

    /**
     * 设置是否可下拉刷新、是否可上拉加载更多
     */
    public void setRefreshableAndLoadMoreable(boolean refreshable, boolean loadMoreable) {
        this.refreshable = refreshable;
        this.loadMoreable = loadMoreable;
        // 加载尾只在可加载更多时挂上：列表点击位置按 position - 尾数 - 头数 换算
        if (loadMoreable && getFooterViewsCount() == 0) {
            addFooterView(footView, null, false);
        } else if (!loadMoreable && getFooterViewsCount() > 0) {
            removeFooterView(footView);
        }
        // Turning a feature off mid-action also resets its UI, so a half-pulled header or a
        // visible footer does not stay on screen.
        if (!refreshable && state != DONE) {
            changeHeadState(DONE);
        }
        if (!loadMoreable && isLoadingMore) {
            completeLoadMore();
        }
    }

    public void setOnRefreshAndLoadMoreListener(onRefreshAndLoadMoreListener listener) {
        this.listener = listener;
    }

    /**
     * 刷新结束，收起刷新头
     */
    public void completeRefresh() {
        // Works from any state: it hides the header and allows pulling again.
        changeHeadState(DONE);
    }

    /**
     * 加载更多结束，隐藏加载尾
     */
    public void completeLoadMore() {
        isLoadingMore = false;
        footContent.setVisibility(View.GONE);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // 自身需要监听滚动来触发加载更多，外部的监听器转发调用
        outScrollListener = l;
    }

    private void setHeadPadding(int top) {
        headView.setPadding(0, top, 0, 0);
    }

    private void changeHeadState(int newState) {
        state = newState;
        switch (newState) {
            case DONE:
                setHeadPadding(-headHeight);
                headProgress.setVisibility(View.GONE);
                headText.setText("下拉刷新");
                break;
            case PULL_TO_REFRESH:
                headProgress.setVisibility(View.GONE);
                headText.setText("下拉刷新");
                break;
            case RELEASE_TO_REFRESH:
                headProgress.setVisibility(View.GONE);
                headText.setText("松开刷新");
                break;
            case REFRESHING:
                // Zero padding shows the full header with its spinner while the refresh runs.
                setHeadPadding(0);
                headProgress.setVisibility(View.VISIBLE);
                headText.setText("正在刷新...");
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshable) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Pulling is tracked only when the top item is visible; otherwise a later MOVE
                    // records the start once the list reaches the top.
                    if (getFirstVisiblePosition() == 0) {
                        isRecord = true;
                        startY = ev.getY();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!isRecord && getFirstVisiblePosition() == 0) {
                        isRecord = true;
                        startY = ev.getY();
                    }
                    if (isRecord && state != REFRESHING) {
                        // The finger distance is divided by RATIO: a 300 px drag gives dy = 100,
                        // and with a 150 px header that sets padding -50, showing 100 px, still
                        // PULL_TO_REFRESH.
                        int dy = (int) ((ev.getY() - startY) / RATIO);
                        if (state == DONE && dy > 0) {
                            changeHeadState(PULL_TO_REFRESH);
                        }
                        if (state == PULL_TO_REFRESH) {
                            // Keeps the list pinned at its first row while the header is pulled.
                            setSelection(0);
                            if (dy >= headHeight) {
                                changeHeadState(RELEASE_TO_REFRESH);
                            } else if (dy <= 0) {
                                changeHeadState(DONE);
                            }
                        } else if (state == RELEASE_TO_REFRESH) {
                            setSelection(0);
                            // Moving back up below the header height returns to PULL_TO_REFRESH;
                            // at or above the start point the header is hidden again.
                            if (dy > 0 && dy < headHeight) {
                                changeHeadState(PULL_TO_REFRESH);
                            } else if (dy <= 0) {
                                changeHeadState(DONE);
                            }
                        }
                        if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
                            setHeadPadding(dy - headHeight);
                            // Consuming the move stops the list from also scrolling under the
                            // pulled header.
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Releasing past the threshold starts the refresh; releasing earlier hides the
                    // header. In both cases isRecord is cleared, so the next gesture starts fresh.
                    if (state == RELEASE_TO_REFRESH) {
                        changeHeadState(REFRESHING);
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else if (state == PULL_TO_REFRESH) {
                        changeHeadState(DONE);
                    }
                    isRecord = false;
                    break;
            }
        }
        // Every other event still reaches ListView, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getAdapter() here counts the header and footer too, so 10 data rows give 12 and loading
        // starts once position 11 is visible; the last check requires at least one data row.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && loadMoreable && !isLoadingMore
                && state != REFRESHING && getAdapter() != null
                && getLastVisiblePosition() >= getAdapter().getCount() - 1
                && getAdapter().getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            // 滚到底部时开始加载更多
            isLoadingMore = true;
            footContent.setVisibility(View.VISIBLE);
            // Scrolls to the last position so the newly shown footer spinner is in view.
            setSelection(getAdapter().getCount() - 1);
            if (listener != null) {
                listener.onLoadMore();
            }
        }
        if (outScrollListener != null) {
            // Forwarded after the load-more check, whether or not a load began.
            outScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (outScrollListener != null) {
            outScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
