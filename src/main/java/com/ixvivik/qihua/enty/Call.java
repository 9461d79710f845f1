package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 通话记录 (qihua_call)
 */
public class Call implements Serializable {
    public int ID;
    public String calluser; // 对方账号
    public String callnumber; // 对方号码
    public String callname; // 对方姓名
    public int Outcall; // 呼出1 呼入0
    public int deviceType;
    public int videoflag; // 视频通话标志
    public int status; // 通话状态
    public int duration; // 通话时长(秒)
    public String calltime;
    public int topstn;
    public int count; // 同一联系人的通话次数
    public UserInfor userInfor;
}
