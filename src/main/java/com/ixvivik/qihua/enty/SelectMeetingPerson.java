/*
 * Serializable holder for one conference participant.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 电话会议参与人
 */
public class SelectMeetingPerson implements Serializable {
    public String Account;
    public String name;
    public String moble;
    public int isincompany; // 1 公司内
}
