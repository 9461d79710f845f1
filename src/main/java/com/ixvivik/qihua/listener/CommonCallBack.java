/*
 * One callback method receives a method id, status, dialog id and three strings.
 */
package com.ixvivik.qihua.listener;

/**
 * 底层事件回调：QihuaJni.ReceiveMessage 把每个事件交给所有已注册的回调。
 */
public interface CommonCallBack {
    void HanderRecvMsg(int methodid, int status, int dialogid, String arg1, String arg2, String arg3);
}
