package com.ixvivik.qihua.view;

/**
 * DialogList 的条目点击回调
 */
public interface DialogOnitem {
    /**
     * @param index 被点击的条目下标（不含标题行）
     */
    void onItemClickListener(int index);
}
