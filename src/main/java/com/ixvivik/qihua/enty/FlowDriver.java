/*
 * Serializable holder for one driver entry and the user behind it.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 司机 (qihua_flowdriverinfo)
 */
public class FlowDriver implements Serializable {
    public int userid;
    public String crtime;
    public UserInfor userInfor;
}
