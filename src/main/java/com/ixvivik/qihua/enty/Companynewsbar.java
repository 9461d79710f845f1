/*
 * Holder for one news column's ID and name.
 */
package com.ixvivik.qihua.enty;

import java.io.Serializable;

/**
 * 新闻栏目 (qihua_companynewsbar)
 */
public class Companynewsbar implements Serializable {
    public int NewsBarID;
    public String NewsBarName;
}
