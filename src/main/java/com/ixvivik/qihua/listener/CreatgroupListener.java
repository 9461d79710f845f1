/*
 * One callback with a numeric code and a message string.
 */
package com.ixvivik.qihua.listener;

/**
 * 创建/修改讨论组结果（事件 200202）
 */
public interface CreatgroupListener {
    void statuas(int code, String msg);
}
