/*
 * A ListView that asks for more data when scrolling stops with the last row visible. onScroll
 * keeps the latest total item count. When scrolling becomes idle, onScrollStateChanged compares
 * the last visible position with that count. If they match, it sets a loading flag, adds a footer
 * view and calls the listener. The caller must call setLoadCompleted to remove the footer and
 * clear the flag, or no later load will start.
 */
package com.ixvivik.qihua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ixvivik.qihua.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener{
    //是否在加载
    private boolean mIsLoading = false;
    private Context mContext;
    /**
     * Total rows reported by the latest onScroll call, including any header or footer views.
     */
    private int mTotalItemCount;
    private View footView;
    private OnLoadMoreListener mOnLoadMoreListener;

    public LoadMoreListView(Context context) {
        super(context);
        initFootView(context);
    }
    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFootView(context);
    }
    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFootView(context);
    }

    private void initFootView(Context context){
        this.mContext = context;
        footView = LayoutInflater.from(mContext).inflate(R.layout.list_footview_layout,null);
        // The empty click listener makes the footer clickable, so a tap on it does nothing.
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        setOnScrollListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        int lastVisibleItem = absListView.getLastVisiblePosition();
        // For 20 rows, mTotalItemCount is 20, so the load starts only when position 19 is visible
        // and scrolling has stopped. The flag blocks a second request until setLoadCompleted runs.
        if (!mIsLoading && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleItem == mTotalItemCount - 1) {
            //获取更多数据
            mIsLoading = true;
            // Adding the footer raises the total by one, so the next onScroll changes the end
            // position that the check above waits for.
            addFooterView(footView);
            if (mOnLoadMoreListener != null) {
                mOnLoadMoreListener.onloadMore(this);
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int totalItemCount) {
        mTotalItemCount = totalItemCount;
    }

    public interface OnLoadMoreListener {
        void onloadMore(ListView listView);
    }

    // 本次加载完成
    public void setLoadCompleted() {
        mIsLoading = false;
        removeFooterView(footView);
    }
    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        mOnLoadMoreListener = loadMoreListener;
    }

}
