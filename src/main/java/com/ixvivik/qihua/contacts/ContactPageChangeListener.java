/*
 * Callback a contacts subpage receives when selected, so it can reload.
 */
package com.ixvivik.qihua.contacts;

/**
 * 通讯录(MyPhoneListFragment)中的子页面被选中时回调，页面可借此刷新数据
 */
public interface ContactPageChangeListener {
    void onPageSelected();
}
