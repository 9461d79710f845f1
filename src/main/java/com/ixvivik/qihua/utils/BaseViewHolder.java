/*
 * Caches a row's child views in a SparseArray kept as the row's tag, so each id is looked up with
 * findViewById only once per row.
 */
package com.ixvivik.qihua.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 适配器里缓存子 View 的通用写法：查找结果存在 convertView 的 tag 中，复用行时不再 findViewById。
 */
public class BaseViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        // The row's tag must be unused by other code; a tag of another type throws
        // ClassCastException here.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
