/*
 * Serializable holder for one sent reminder row, including draft and send-failure flags.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 发出的提醒 (qihua_sendremind)
 */
public class Sendremind implements Serializable {
    public int ID;
    /**
     * Alongside the local ID, this keeps the server's ID for the reminder.
     */
    public int ServID;
    public String Subject;
    public String RecvUsers;
    public String SendUser;
    public String SendName;
    public String CreateTime;
    public int RemindType;
    public int NotifyId;
    public int NotifyWho;
    public String RemintTime; // 提醒时间
    public String StopTime;
    public String audiofile;
    public int audiosize;
    public int audioduration;
    public int Deleted;
    public int SeeFlag;
    public int draftflag;
    public int sendfail;
    /**
     * result is kept as text next to the int flags.
     */
    public String result;
}
