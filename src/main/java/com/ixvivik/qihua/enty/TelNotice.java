/*
 * Serializable holder for one phone-notice row, including its replay settings and reply tallies.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 电话通知 (qihua_telnotify)
 */
public class TelNotice implements Serializable {
    public int ID;
    /**
     * Alongside the local ID, this keeps the server's ID for the notice.
     */
    public int ServID;
    public String Subject;
    public String RecvUsers; // 接收人
    public String SendUser;
    public String SendName;
    public String CreateTime;
    public String audiofile; // 语音文件
    public int audiosize;
    public int audioduration;
    public int NeedAnswer; // 是否需要回复
    public int RepeatInteval; // 重复间隔
    public int RepeatTimes; // 重复次数
    public String StopTime;
    public int draftflag;
    /**
     * sendflag, recvflag, draftflag and sendfail are separate int flags, so one row can carry
     * several of them.
     */
    public int sendflag;
    public int recvflag;
    public int sendfail;
    public int EndFlag;
    public int mychoide; // 我的选择
    /**
     * Received through NotDecide are kept as strings, whatever their content.
     */
    public String Received; // 已接收
    public String NotReceive; // 未接收
    public String Joined; // 参加
    public String NotJoin; // 不参加
    public String NotDecide; // 待定
    public int SeeFlag;
}
