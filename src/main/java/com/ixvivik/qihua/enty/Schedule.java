/*
 * Serializable schedule entry holding repeat, reminder and end settings, with support for
 * detecting edits. generateTempSchedule copies the twelve user-editable fields into a fresh
 * object, and isChanged compares exactly those twelve fields. A caller can take a snapshot before
 * editing and call isChanged on it afterwards to learn whether any editable field now differs.
 */
package com.ixvivik.qihua.enty;

import android.text.TextUtils;

import com.ixvivik.qihua.db.DBInject;

import java.io.Serializable;

public class Schedule implements Serializable {

    public int ID;                        //日程ID
    public int ServID;                    //服务器返回的ID
    public int SendStatus;                //发送标志 0 表示发送失败 1 表示已发送（等待转发） 2 转发成功
    public int SendFlag;                  //通知发送标志 0 发送失败 1 发送成功
    public int RecvFlag;                  //接收标志 0未读 1已读

    public String CreateTime;             //日程创建时间
    public String Subject;                //日程主题
    public String Content;                //日程内容
    public String StartTime;              //开始时间，备用字段
    public String StopTime;               //结束时间，备用字段

    public int RepeatType;                //重复类型 0:永不重复 1:每天重复 2:每周重复 3:每两周重复 4:每月重复 5:每年重复 6:工作日重复
    public String RepeatText;             //如果是每周重复2，内容为周一，周二等星期
    public int RepeatLast;                //重复最后时间 :  0:无 1:1天 2:3天 3:1周 4:2周 5:1月

    public int RemindType;                //提示类型 0:无 1:定时 一小时，一天，两天等  2：定时(分钟) 09-04 15:11
    public String RemindText;             //提示内容 1:无 2:1小时 3:一天 4:两天 5:三天 6:一周 7:两周
    public int EndType;                   //结束类型
    public String EndText;                //结束文本

    public String SendName;               //发送用户名
    public String RecvUser;               //转发用户id
    public int SendUserID;
    public int SeeFlag;                   //是否查看标志
    public int Deleted;                   //删除标志
    public int DeleteMe;                  //是否从云服务器删除
    public int RevokeFlag;
    public String RevokeTime;
    @DBInject(false)
    public Notice notice;
    @DBInject(false)
    public boolean isNotice;
    @DBInject(false)
    public String sendAccount;

    /**
     * Builds a snapshot that holds only the editable fields. ID, ServID, the flags, CreateTime,
     * sender data and notice stay at their defaults, so the copy carries no identity or status of
     * the stored record. String fields share the same references, which is harmless because
     * Strings are immutable.
     */
    public Schedule generateTempSchedule() {
        Schedule schedule = new Schedule();
        schedule.Subject = Subject;
        schedule.Content = Content;
        schedule.StartTime = StartTime;
        schedule.StopTime = StopTime;
        schedule.RecvUser = RecvUser;
        schedule.RepeatType = RepeatType;
        schedule.RepeatText = RepeatText;
        schedule.RepeatLast = RepeatLast;
        schedule.RemindType = RemindType;
        schedule.RemindText = RemindText;
        schedule.EndType = EndType;
        schedule.EndText = EndText;
        return schedule;
    }

    /**
     * Returns true for a null argument, and true when any of the twelve editable fields differs.
     * Strings are compared so that null and empty count as equal: with Subject null here and "" in
     * the argument, TextUtils.isEmpty is true on both sides and the field matches. By contrast,
     * "a" in the argument against null here fails, because "a".equals(null) is false.
     */
    public boolean isChanged(Schedule schedule) {
        if (schedule == null) {
            return true;
        }
        // Cannot throw on null: equals is called only on the argument's value after it has been
        // checked non-empty, so a null on this side just yields false.
        boolean subjectResult = TextUtils.isEmpty(schedule.Subject) ? TextUtils.isEmpty(Subject) : schedule.Subject.equals(Subject);
        boolean contentResult = TextUtils.isEmpty(schedule.Content) ? TextUtils.isEmpty(Content) : schedule.Content.equals(Content);
        boolean startTimeResult = TextUtils.isEmpty(schedule.StartTime) ? TextUtils.isEmpty(StartTime) : schedule.StartTime.equals(StartTime);
        boolean endTimeResult = TextUtils.isEmpty(schedule.StopTime) ? TextUtils.isEmpty(StopTime) : schedule.StopTime.equals(StopTime);
        boolean recvUserResult = TextUtils.isEmpty(schedule.RecvUser) ? TextUtils.isEmpty(RecvUser) : schedule.RecvUser.equals(RecvUser);
        // Int settings such as RepeatType are compared by value, so 0 (never repeat) and a field
        // left unset look the same.
        boolean repeatTypeResult = schedule.RepeatType == RepeatType;
        boolean repeatLastResult = schedule.RepeatLast == RepeatLast;
        boolean repeatTextResult = TextUtils.isEmpty(schedule.RepeatText) ? TextUtils.isEmpty(RepeatText) : schedule.RepeatText.equals(RepeatText);
        boolean remindTypeResult = schedule.RemindType == RemindType;
        boolean remindTextResult = TextUtils.isEmpty(schedule.RemindText) ? TextUtils.isEmpty(RemindText) : schedule.RemindText.equals(RemindText);
        boolean endTypeResult = schedule.EndType == EndType;
        boolean endTextResult = TextUtils.isEmpty(schedule.EndText) ? TextUtils.isEmpty(EndText) : schedule.EndText.equals(EndText);

        return !(subjectResult && contentResult && startTimeResult && endTimeResult && recvUserResult
            && repeatTypeResult && repeatLastResult && repeatTextResult && remindTypeResult && remindTextResult
            && endTypeResult && endTextResult);
    }
}
