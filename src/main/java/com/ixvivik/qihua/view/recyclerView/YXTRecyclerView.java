/*
 * RecyclerView that swaps its own visibility with a separate empty view, depending on whether the
 * adapter has items. setAdapter moves one shared AdapterDataObserver onto the new adapter, and
 * each observed change runs checkEmpty. setEmptyView runs it once right away. checkEmpty does
 * nothing until both an empty view and an adapter are present.
 */
package com.ixvivik.qihua.view.recyclerView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class YXTRecyclerView extends RecyclerView {
    private View mEmptyView = null;
    /**
     * Adapter that currently carries dataObserver, kept so the observer can be detached when the
     * adapter is replaced or set to null.
     */
    private Adapter mObservedAdapter = null;

    public YXTRecyclerView(@NonNull Context context) {
        super(context);
    }

    public YXTRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public YXTRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Unregistering from the previous adapter first stops an old adapter's later changes from
     * toggling visibility. Setting an adapter does not call checkEmpty, so visibility follows it
     * only after the next change notification or setEmptyView.
     */
    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        if (mObservedAdapter != null) {
            mObservedAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        super.setAdapter(adapter);
        mObservedAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
    }

    public void setEmptyView(View empty_view) {
        mEmptyView = empty_view;
        checkEmpty();
    }

    /**
     * Full changes, range changes, inserts and removals are observed and trigger checkEmpty.
     */
    private AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            checkEmpty();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            super.onItemRangeChanged(positionStart, itemCount);
            checkEmpty();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            super.onItemRangeChanged(positionStart, itemCount, payload);
            checkEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            super.onItemRangeInserted(positionStart, itemCount);
            checkEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            super.onItemRangeRemoved(positionStart, itemCount);
            checkEmpty();
        }
    };

    /**
     * Example: an adapter with 0 items makes the empty view VISIBLE and this list GONE, while 3
     * items do the reverse. GONE also takes the hidden view out of layout.
     */
    private void checkEmpty() {
        if (mEmptyView != null && getAdapter() != null) {
            final boolean showEmptyView = getAdapter().getItemCount() == 0;
            mEmptyView.setVisibility(showEmptyView ? VISIBLE : GONE);
            setVisibility(showEmptyView ? GONE : VISIBLE);
        }
    }
}
