/*
 * Serializable holder for one received reminder row.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 收到的提醒 (qihua_recvremind)
 */
public class Recvremind implements Serializable {
    public int ID;
    public String Subject;
    public String RecvUsers;
    public String SendUser;
    public String SendName;
    public String CreateTime;
    public int RemindType;
    public int NotifyId;
    public int NotifyMethod;
    public String RemintTime; // 提醒时间
    public String StopTime;
    public String audiofile;
    public int audiosize;
    public int audioduration;
    public int Deleted;
    /**
     * Unboxing this field without a null check throws NullPointerException.
     */
    public Integer SeeFlag; // 是否已读, boxed: null counts as unseen
}
