/*
 * One callback receives method id, type, status, dialog id and three strings.
 */
package com.ixvivik.qihua.listener;

/**
 * 会议事件（100401/100402/100404/100405/100412/200306/10078）
 */
public interface MeetStartLitener {
    void MeetStartMessage(int methodid, int type, int status, int dialogid, String arg1, String arg2, String arg3);
}
