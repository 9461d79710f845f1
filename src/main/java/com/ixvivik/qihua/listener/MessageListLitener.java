/*
 * A single no-argument callback that asks the list to refresh.
 */
package com.ixvivik.qihua.listener;

/**
 * 消息列表刷新（新消息 100203）
 */
public interface MessageListLitener {
    void DataRefrush();
}
