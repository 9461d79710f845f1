/*
 * Holder for one weekday's traffic-limit text.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 限行信息 (qihua_flowlimitinfo)
 */
public class LimitInfo implements Serializable {
    public int weekday;
    public String content;
    public String crtime;
}
