/*
 * Serializable holder for one approver step of a flow.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 流程审批人 (qihua_flowapproval)
 */
public class Flowapproval implements Serializable {
    public int flowID;
    public int userid;
    public int usertype;
    public int state;
    public String content;
    /**
     * sortorder gives this approver's position among the flow's approvers.
     */
    public int sortorder;
    public String crtime;
    public UserInfor userInfor;
}
