/*
 * Serializable sign-in record for one meeting, with its times kept as strings and its flags as
 * ints.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 会议签到实体类
 */

public class MeetingSingIn implements Serializable {
    public int id;
    public int noticeId; //会议id
    public int singInStatus; //是否签到 0 未签到，1 已经签到
    public String recvTime;
    public String signTime;
    public int seeflag;
    public int deleted;//是否已经删除
}
