/*
 * Serializable holder for a common group together with its member list.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 常用组 (qihua_commongroup)
 */
public class ComGroup implements Serializable {
    public Integer GroupID;
    public String Groupname;
    public String friends;
    public String CreateTime;
    /**
     * This starts as an empty list, so members can be added without creating one.
     */
    public ArrayList<CommonContact> GroupMembers = new ArrayList<CommonContact>();
}
