/*
 * Serializable holder for one reply to a phone notice.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 电话通知回复 (qihua_telnotifyreply)
 */
public class TelNoticeReply implements Serializable {
    public int ID;
    /**
     * MsgID links the reply to the notice it answers.
     */
    public int MsgID;
    public String MsgType;
    public String account;
    public String SendContent;
    public String CreateTime;
    public UserInfor userInfor;
}
