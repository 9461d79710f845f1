/*
 * One callback with method id, status, dialog id and three strings.
 */
package com.ixvivik.qihua.listener;

/**
 * 公司通知事件 100004
 */
public interface MessageCompanyLitener {
    void CallBackMessage(int methodid, int status, int dialogid, String arg1, String arg2, String arg3);
}
