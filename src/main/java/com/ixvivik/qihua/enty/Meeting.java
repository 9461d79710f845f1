/*
 * Serializable holder for one conference-call record and its participants.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 电话会议记录 (qihua_confhistory)
 */
public class Meeting implements Serializable {
    public int ID;
    public String Subject;
    public String CreateTime;
    public String EndTime;
    public int EndFlag;
    public String ConfTermId;
    public String Creator;
    /**
     * Both lists start empty, so callers can add participants straight away.
     */
    public ArrayList<SelectMeetingPerson> Accounts = new ArrayList<SelectMeetingPerson>();
    /**
     * delAccounts holds UserInfor objects, while Accounts holds SelectMeetingPerson entries.
     */
    public ArrayList<UserInfor> delAccounts = new ArrayList<UserInfor>();
}
