package com.ixvivik.qihua.utils;

import android.view.View;

/**
 * 列表项点击回调：被点的 view、行号、view 的 id 和调用方定义的标志。
 */
public interface MyOnClickListener {
    void onClick(View v, int position, int id, int flag);
}
