/*
 * One callback with method id, status, dialog id and three strings.
 */
package com.ixvivik.qihua.listener;

/**
 * 会议事件 100409
 */
public interface MeettConfLitener {
    void MeettConf(int methodid, int status, int dialogid, String arg1, String arg2, String arg3);
}
