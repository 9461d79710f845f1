/*
 * Serializable meeting notice that can take a snapshot of its editable fields and later compare
 * itself with that snapshot. generateSummary copies id and seven text fields into a fresh object,
 * and isChanged compares those same seven text fields, so a snapshot taken before editing tells
 * whether any of them changed.
 */
package com.ixvivik.qihua.enty;

import android.text.TextUtils;

import java.io.Serializable;

public class ConfNoticeSummary implements Serializable {
    public int id ;
    public int ServID;
    public int noticeid;
    public String senduser;
    public String sendName;
    public String subject;
    public String content;
    public String recvusers;  //会议要求与会者参数
    public String recvdepartments;
    public String URL;
    public String curtime;
    public int conftype;
    public String docfile;
    public int SendFlag;  //发送方是否接收到服务器的确认
    public int RecvFlag; //接收方是否确收
    public int SendStatus;
    public int Deleted;
    public int SeeFlag;
    public int draftflag;
    public int fwid; //转换来自于接收到的消息

    public String joinPlace;
    public String joinTime;
    public String JoinUser;
    public String localdocfile;
    /**
     * Every other field (ServID, senduser, the flags and so on) is left at its default, so the
     * result holds only what isChanged compares, plus id.
     */
    public ConfNoticeSummary generateSummary(){
        ConfNoticeSummary summary = new ConfNoticeSummary();
        summary.id = id;
        summary.subject = this.subject;
        summary.joinTime = this.joinTime;
        summary.joinPlace = this.joinPlace;
        summary.JoinUser = this.JoinUser;
        summary.content = this.content;
        summary.recvusers = this.recvusers;
        summary.localdocfile = this.localdocfile;
        return summary;
    }
    /**
     * A null argument counts as changed. For each field, empty and null count as equal to each
     * other; otherwise String.equals decides. For example, a summary subject of "" and a current
     * subject of null are equal, while "a" and "A" are not. id is copied but never compared.
     */
    public boolean isChanged(ConfNoticeSummary summary) {
        if (summary == null){
            return true;
        }
        boolean subject = TextUtils.isEmpty(summary.subject)?TextUtils.isEmpty(this.subject):summary.subject.equals(this.subject);
        boolean joinTime = TextUtils.isEmpty(summary.joinTime)?TextUtils.isEmpty(this.joinTime):summary.joinTime.equals(this.joinTime);
        boolean joinPlace = TextUtils.isEmpty(summary.joinPlace)?TextUtils.isEmpty(this.joinPlace):summary.joinPlace.equals(this.joinPlace);
        boolean JoinUser = TextUtils.isEmpty(summary.JoinUser)?TextUtils.isEmpty(this.JoinUser):summary.JoinUser.equals(this.JoinUser);
        boolean content = TextUtils.isEmpty(summary.content)?TextUtils.isEmpty(this.content):summary.content.equals(this.content);
        boolean recvusers = TextUtils.isEmpty(summary.recvusers)?TextUtils.isEmpty(this.recvusers):summary.recvusers.equals(this.recvusers);
        boolean localdocfile = TextUtils.isEmpty(summary.localdocfile)?TextUtils.isEmpty(this.localdocfile):summary.localdocfile.equals(this.localdocfile);
        return !(subject && joinTime && joinPlace && JoinUser && content && recvusers &&localdocfile);
    }
}
