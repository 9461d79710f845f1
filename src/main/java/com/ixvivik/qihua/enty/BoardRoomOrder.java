/*
 * Serializable meeting room booking with its approval, revoke and status fields, all public and
 * assigned directly; toString lists every field in declaration order.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 会议室申请
 */

public class BoardRoomOrder implements Serializable {
    public int id;
    public int servid;
    public int senduser;
    public String sendname;
    public String subject;//会议主题
    public String seldate;//申请日期
    /**
     * Defaults to "00:00", as endtime does, so a new order never has null times, while seldate
     * starts null.
     */
    public String starttime = "00:00";//申请时间
    public String endtime = "00:00";
    public int roomid; //会议室id
    public String personcount; //参加人
    public String desc; //会议描述

    public int RevokeUserId;
    public int RevokeFlag;
    public String RevokeTime;
    public String crtime;
    public String updatetime;
    public int sendstatus;
    //审批
    public int approveflag;
    public int handlestate;
    public String approvereason;
    public String approvetime;
    public int deleted;
    public int seeflag;

    public int draftflag;
    public String detailurl;

    /**
     * Every field keeps its initializer or Java default until a caller assigns it.
     */
    public BoardRoomOrder() {
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and numbers are not; a null string prints as
        // 'null', because concatenation turns null into that text.
        return "BoardRoomOrder{" +
                "id=" + id +
                ", servid=" + servid +
                ", senduser=" + senduser +
                ", sendname='" + sendname + '\'' +
                ", subject='" + subject + '\'' +
                ", seldate='" + seldate + '\'' +
                ", starttime='" + starttime + '\'' +
                ", endtime='" + endtime + '\'' +
                ", roomid=" + roomid +
                ", personcount='" + personcount + '\'' +
                ", desc='" + desc + '\'' +
                ", RevokeUserId=" + RevokeUserId +
                ", RevokeFlag=" + RevokeFlag +
                ", RevokeTime='" + RevokeTime + '\'' +
                ", crtime='" + crtime + '\'' +
                ", updatetime='" + updatetime + '\'' +
                ", sendstatus=" + sendstatus +
                ", approveflag=" + approveflag +
                ", handlestate=" + handlestate +
                ", approvereason='" + approvereason + '\'' +
                ", approvetime='" + approvetime + '\'' +
                ", deleted=" + deleted +
                ", seeflag=" + seeflag +
                ", draftflag=" + draftflag +
                ", detailurl='" + detailurl + '\'' +
                '}';
    }
}
