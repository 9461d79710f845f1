/*
 * Serializable holder for one flow comment and its author.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 流程留言 (qihua_flowtext)
 */
public class FlowText implements Serializable {
    public int id;
    public int userID;
    public String content;
    public String crtime;
    /**
     * msgID ties the comment to the flow message it belongs to.
     */
    public int msgID;
    public UserInfor userInfor;
}
