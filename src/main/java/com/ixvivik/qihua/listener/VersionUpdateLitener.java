/*
 * One callback with method id, status, dialog id and three strings.
 */
package com.ixvivik.qihua.listener;

/**
 * 版本检查结果（事件 100006）
 */
public interface VersionUpdateLitener {
    void CallBackMessage(int methodid, int status, int dialogid, String arg1, String arg2, String arg3);
}
