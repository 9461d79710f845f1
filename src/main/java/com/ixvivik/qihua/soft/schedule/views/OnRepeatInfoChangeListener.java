/*
 * Callback the repeat pickers use to hand over their new summary text after each change.
 */
package com.ixvivik.qihua.soft.schedule.views;

/**
 * 重复设置的选择变化时回调，参数是新的重复说明文字（如"每周一、周三重复"）
 */
public interface OnRepeatInfoChangeListener {
    void onRepeatInfoChange(String repeatInfo);
}
