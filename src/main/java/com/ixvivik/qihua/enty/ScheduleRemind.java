/*
 * Serializable reminder tied to a schedule through SchID, holding its own server ID, flags, sender
 * and RemindTime; it has no methods.
 */
package com.ixvivik.qihua.enty;

import com.ixvivik.qihua.db.DBInject;

import java.io.Serializable;

public class ScheduleRemind implements Serializable {
    public int ID;                        //提示ID,本地数据库ID
    public int ServID;                    //服务器返回的ID
    public int SchID;                     //日程ID
    public int SeeFlag;                   //是否查看标志，本地字段
    public int Deleted;                   //删除标志
    public int SendUserID;                //发送者ID
    public String SendName;               //发送用户名
    public String RemindTime;             //提醒时间


    @DBInject(false)
    public String Content;           //日程内容
    @DBInject(false)
    public String StartTime;
    @DBInject(false)
    public String StopTime;
    @DBInject(false)
    public Schedule schedule;
    @DBInject(false)
    public String Subject;               //日程主题
    @DBInject(false)
    public int RevokeFlag;
    @DBInject(false)
    public int DeleteMe;
}
